/*
 * Shows one series. Its picture is loaded through Glide from the picture_url extra, and a Volley
 * request to a URL built from AppConfig and the idSerie extra returns the story text and the
 * season strings. parseSeasons fills the story view and the seasons list, then showSeasons binds
 * that list to a SeasonAdapter whose clicks pass a season string on to ea. A banner from AdHelper
 * fills the ad placeholder when either ad network is enabled.
 */
package com.dormeren.mycima;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.ads.AdHelper;
import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.adapters.SeasonAdapter;
import com.dormeren.mycima.listeners.OnAppClickListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Season list for one series. Story text and season entries are fetched from baseUrl + seriesPath
 * + idSerie.
 */
public class SeriesDetailsActivity extends AppCompatActivity
{
    ImageView pictureView;
    TextView storyView;
    RecyclerView seasonList;
    /**
     * Replaced with a fresh list on every onCreate; a request still in flight from an earlier
     * instance fills that instance's list.
     */
    public List<String> seasons;
    /**
     * Static, so these values outlive any one instance and are shared by all of them. Each
     * onCreate overwrites seriesUrl and pictureUrl.
     */
    public static String seriesUrl, pictureUrl, extraText, selectedTitle;
    Intent intent;
    String serieId;
    AdHelper adHelper;
    RelativeLayout adContainer;

    /**
     * Builds a new request queue on each call. On error it only logs, and the season list stays
     * empty.
     */
    private void loadSeasons(String url)
    {
        // Volley delivers both callbacks on the main thread, so parseSeasons can update views
        // directly.
        Request<JSONArray> request = new JsonArrayRequest(url, response -> parseSeasons(response), error ->
        {
            Log.d("s", " error saison " + error.getMessage());
        });
        // Caching is off for this request and the queue's cache is cleared, so each open fetches
        // the data again.
        request.setShouldCache(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.getCache().clear();
        queue.add(request);
    }

    /**
     * Expects index 0 to hold the story text and index 2 to hold an array of season strings. Index
     * 1 is not read.
     */
    private void parseSeasons(JSONArray response)
    {
        try {
            // getString and getJSONArray throw JSONException when an index is missing or holds the
            // wrong type. Filling stops at that point.
            storyView.setText(response.getString(0));
            JSONArray jsonArraySaison = response.getJSONArray(2);

            for (int i = 0; i < jsonArraySaison.length(); i++) {
                // Entries go into the list the adapter will receive. showSeasons runs after the
                // loop, so no notify is needed.
                seasons.add(jsonArraySaison.getString(i));
                Log.d("s", " jsonArraySaison " + jsonArraySaison.getString(i));
                Log.d("s", " txtViewStory " + response.getString(0));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse failure, so the list shows a partial or empty result.
        showSeasons();
    }

    private void showSeasons()
    {

        // A new adapter is built on each call, on the same seasons list and pictureUrl.
        SeasonAdapter seasonAdapter = new SeasonAdapter(this, seasons, pictureUrl, new OnAppClickListener() {
            @Override
            public void onAppClick(View view, int position)
            {
                // The season string is passed unchanged as the "saison" extra to ea.
                openEpisodes(seasons.get(position));
            }
        });
        seasonList.setAdapter(seasonAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.as);
        pictureView = findViewById(R.id.episode_picture);
        seasons = new ArrayList<>();
        seasonList = findViewById(R.id.RecyclerView);
        storyView = findViewById(R.id.story);
        LinearLayoutManager seasonManager;
        intent = getIntent();
        pictureUrl = intent.getStringExtra("picture_url");
        serieId = intent.getStringExtra("idSerie");
        // When the idSerie extra is absent, serieId is null, and string concatenation appends the
        // text "null".
        seriesUrl = AppConfig.baseUrl + AppConfig.date + serieId;
        // A fixed size tells RecyclerView that adapter changes do not resize the list view itself.
        seasonList.setHasFixedSize(true);
        seasonManager = new LinearLayoutManager(this);
        seasonList.setLayoutManager(seasonManager);
        // The load is bound to the application context, so it does not follow this activity's
        // lifecycle.
        com.bumptech.glide.Glide.with(getApplicationContext()).load(pictureUrl).into(pictureView);
        // The request starts before the ad setup below. Its response fills views that were already
        // found above.
        loadSeasons(seriesUrl);

        adContainer = findViewById(R.id.fl_adplaceholder);

        adHelper = new AdHelper(this, this);
        adHelper.initialize();

        // The container is set up before any banner is shown in it.
        adHelper.setupAdContainer(adContainer);

        if (AppConfig.admobEnabled || AppConfig.fanEnabled)
            adHelper.showBanner(adContainer);
    }

    void openEpisodes(String season)
    {
        Intent episodesIntent = new Intent(getApplicationContext(), ea.class);
        episodesIntent.putExtra("saison", season);
        startActivity(episodesIntent);
    }
}
