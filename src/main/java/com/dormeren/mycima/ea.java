/*
 * Shows one season's episodes. onCreate builds the url from the series url and the season extra
 * and fetches a JSON array with Volley. showEpisodes then fills two parallel lists and attaches a
 * SeasonAdapter, and tapping a row passes the matching url to VideoPlayerActivity. names and urls
 * must keep the same length and order, because the row position indexes both.
 */
package com.dormeren.mycima;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.dormeren.mycima.adapters.SeasonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Episodes of one season, an array of [name, url] from SeriesDetailsActivity.seriesUrl + "/" + the
 * "saison" extra. A tap plays the episode in VideoPlayerActivity.
 */
public class ea extends AppCompatActivity {
    RecyclerView episodeList;
    List<String> names = new ArrayList<>();
    List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea);
        episodeList = findViewById(R.id.recyclerView);
        episodeList.setLayoutManager(new LinearLayoutManager(this));

        // On error it only logs, and the list stays empty.
        String url = SeriesDetailsActivity.seriesUrl + "/" + Uri.encode(getIntent().getStringExtra("saison"));
        Request<JSONArray> request = new JsonArrayRequest(url, response -> showEpisodes(response),
                error -> Log.d("s", " error episodes " + error.getMessage()));
        // Turning off this request's cache and also clearing the queue's cache means the list is
        // fetched from the server each time.
        request.setShouldCache(false);
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.getCache().clear();
        queue.add(request);
    }

    /**
     * Each element is itself an array holding the shown name at index 0 and the play url at index
     * 1. For [["E1","u1"],["E2","u2"]], names becomes [E1, E2] and urls becomes [u1, u2].
     */
    private void showEpisodes(JSONArray response) {
        // The adapter is attached after the catch, so a parse failure still leaves the list
        // showing whatever was read before it.
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONArray episode = response.getJSONArray(i);
                names.add(episode.getString(0));
                urls.add(episode.getString(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every row shows the same series picture, which is read from SeriesDetailsActivity's
        // static field.
        episodeList.setAdapter(new SeasonAdapter(this, names, SeriesDetailsActivity.pictureUrl,
                (view, position) -> startActivity(new Intent(getApplicationContext(), VideoPlayerActivity.class)
                        .putExtra("url", urls.get(position)))));
    }
}
