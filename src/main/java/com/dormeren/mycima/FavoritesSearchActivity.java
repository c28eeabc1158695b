/*
 * Shows either the user's saved favorites or a list the caller has already put into the shared
 * AppConfig.itemList, and mixes native ads into that same list. onCreate picks the mode from the
 * "searchIntent" extra, fills or reuses AppConfig.itemList, and binds one ItemAdapter to it; every
 * later change goes into that list first and is then announced to the adapter. Ads are inserted
 * after the adapter is bound, so list positions move as ads arrive. The favorite actions read and
 * write the FavoritesDb and remove rows from the shared list. Going back clears the list for the
 * next screen.
 */
package com.dormeren.mycima;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.adapters.ItemAdapter;
import com.dormeren.mycima.ads.AdHelper;
import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.ads.FavoritesDb;
import com.dormeren.mycima.listeners.ItemClickListener;
import com.dormeren.mycima.models.Category;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSearchActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    FavoritesDb favoritesDb;

    ItemAdapter adapter;

    /**
     * Built in loadFbAds, and read again from its own load callback to pull the loaded ads.
     */
    NativeAdsManager nativeAdsManager;

    /**
     * Number of ads to request and place; onCreate sets it to a quarter of the list size.
     */
    int adCount;

    private AdLoader nativeAdLoader;
    /**
     * Collects the AdMob ads as each one arrives; insertNativeAds places them only after the
     * loader has finished.
     */
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    /**
     * Audience Network ads by slot number, so a slot that is filled again can unregister and
     * remove its old ad first.
     */
    private List<NativeAd> fbAds = new ArrayList<>();

    AdHelper adHelper;


    /**
     * Facebook ad number position goes in after the item at index position*3. Example: position 2
     * gives adPosition 6, so the ad lands at index 7.
     */
    private void insertFbAd(int position, NativeAd nextNativeAd) {
        int adPosition = (position*3);
        Log.d("s", "count ads fb 1"+adPosition );

        if (nextNativeAd == null) {
            return;
        }
        // A slot that already holds an ad has that ad unregistered and taken out of both lists
        // before the new one goes in, so one slot never shows two ads.
        if (fbAds.size() > position && fbAds.get(position) != null) {

            fbAds.get(position).unregisterView();
            AppConfig.itemList.remove(adPosition + 1);
            fbAds.remove(position);
            adapter.notifyDataSetChanged();
        }

        fbAds.add(position, nextNativeAd);

        // The ad is inserted only when the list already has more than adPosition+1 entries, so
        // short lists get fewer ads.
        if (AppConfig.itemList.size() > adPosition + 1) {
            AppConfig.itemList.add(adPosition + 1, nextNativeAd);
            adapter.notifyItemInserted(adPosition + 1);
        }

    }

    /**
     * Spreads the collected AdMob ads evenly through the list, starting at index 1; with no ads it
     * does nothing.
     */
    private void insertNativeAds() {

        if (nativeAds.size() <= 0) {
            return;
        }

        try {
            // The gap is worked out once, from the size before any insert. For 20 items and 5 ads
            // the gap is 20/5+1 = 5, giving indices 1, 6, 11, 16 and 21. If an index lands past
            // the end, add throws and the catch logs it; ads placed before that stay in the list.
            int offset = (AppConfig.itemList.size() / nativeAds.size()) + 1;
            int index = 1;
            for (UnifiedNativeAd ad : nativeAds) {
                AppConfig.itemList.add(index, ad);
                index = index + offset;
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("s", "Native not replace correct : " + e);
        }

    }

    /**
     * Asks the loader for up to 5 ads; the callback below runs once for each ad that loads.
     */
    private void loadNativeAds(String adUnitId) {
        AdLoader.Builder builder = new AdLoader.Builder(FavoritesSearchActivity.this, adUnitId);
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {


                nativeAds.add(nativeAd);
                // While the loader is still busy the ad is only stored. The ad that arrives after
                // loading has finished triggers one insert of the whole batch.
                if (nativeAdLoader.isLoading()) {

                } else {
                    insertNativeAds();
                }
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("s", "The previous native ad failed to load. Attempting to load another.");
            }
        };

        builder.withAdListener(adListener);
        nativeAdLoader = builder.build();

        nativeAdLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder()
                .build(), 5);
    }

    /**
     * The database insert reports success, and that picks the toast. The visible list is not
     * changed here.
     */
    void addFavorite(Category data) {


        if (favoritesDb.insert(data.getId(), data.getName(), data.getPicture())) {

            showToast(getString(R.string.addedfavorite));
        } else {
            showToast(getString(R.string.notaddtofavorite));
        }
    }

    /**
     * Looks the item up by id, then removes it if it is stored or adds it if not, so each tap
     * flips its state.
     */
    void toggleFavorite(int position, Category data) {
        Cursor cursor = favoritesDb.findById(data.getId());
        boolean found = false;
        // At least one matching row counts as found.
        while (cursor.moveToNext()) {
            found = true;
        }
        cursor.close();
        if (found) removeFavorite(position, data);
        else addFavorite(data);
    }

    /**
     * Favorites replace what the shared itemList held, such as the entries of this screen before
     * it was recreated; an empty result closes the activity.
     */
    void loadFavorites() {
        AppConfig.itemList.clear();
        Cursor cursor = favoritesDb.getAll();
        while (cursor.moveToNext()) {
            Category data = new Category();

            // Column 0 is skipped; columns 1 to 3 are read as id, name and picture.
            data.setId(cursor.getString(1));
            data.setName(cursor.getString(2));
            data.setPicture(cursor.getString(3));

            AppConfig.itemList.add(data);
        }
        cursor.close();

        // finish only asks for the close, so onCreate still goes on to bind the adapter to the
        // empty list.
        if (AppConfig.itemList.isEmpty()) {
            showToast(getString(R.string.favorite_empty));
            finish();
        }
    }

    /**
     * The click handlers read AppConfig.itemList by position and not the itemList argument. They
     * match only because onCreate passes in that same list.
     */
    void setupAdapter(List<Object> itemList) {
        Log.d("s", "size list object inside set adapter " + AppConfig.itemList.size());

        adapter = new ItemAdapter(getApplicationContext(), itemList, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // The title goes into a static field on SeriesDetailsActivity before the launch,
                // while id and picture travel as extras.
                Category item = (Category) AppConfig.itemList.get(position);
                SeriesDetailsActivity.selectedTitle = item.getName();

                Intent intent = new Intent(getApplicationContext(), SeriesDetailsActivity.class);
                intent.putExtra("idSerie", item.getId());
                intent.putExtra("picture_url", item.getPicture());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if(!AppConfig.adsEnabled){
                    startActivity(intent);
                }else {
                    adHelper.openWithAd(intent);
                }

            }

            @Override
            public void onItemLongClick(View v, int position) {
                Category item = (Category) AppConfig.itemList.get(position);
                AppConfig.showItemOptions(FavoritesSearchActivity.this, item.getId(), item.getName(), item.getPicture());
            }


            @Override
            public void onFavoriteClick(View v, int position) {
                if (!AppConfig.itemList.isEmpty()) {
                    Category item = (Category) AppConfig.itemList.get(position);
                    toggleFavorite(position, item);
                } else {
                    Category item = (Category) AppConfig.itemList.get(position);
                    addFavorite(item);
                }

            }
        });

        recyclerView.setAdapter(adapter);

    }

    /**
     * Requests adCount ads using the third configured id. Each loaded ad goes to insertFbAd with
     * slot numbers counting up from 0.
     */
    void loadFbAds() {
        nativeAdsManager = new NativeAdsManager(getApplicationContext(), AppConfig.fanIds.get(2), adCount);

        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdsManager.getUniqueNativeAdCount();

                for (int i = 0; i < adCount; i++) {
                    NativeAd ad = nativeAdsManager.nextNativeAd();
                    insertFbAd(i, ad);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Log.d("s", "error fb native in recycler :" + adError.getErrorMessage());
            }
        });

        nativeAdsManager.loadAds();

    }

    /**
     * The row goes out of the database and then out of the shared list at the same position, so
     * pos must still be its current index.
     */
    void removeFavorite(int pos, Category data) {
        favoritesDb.delete(data.getId());
        AppConfig.itemList.remove(pos);
        adapter.notifyItemRemoved(pos);
        if (AppConfig.itemList.isEmpty()) {
            showToast(getString(R.string.favorite_empty));
            finish();
        }
    }

    void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The shared list is emptied before leaving, so the next screen that uses it starts empty.
        AppConfig.itemList.clear();
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.af);

        recyclerView = findViewById(R.id.recyclerViewSearchAndFavorite);
        Log.d("s", "size  " + AppConfig.itemList.size());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        favoritesDb = new FavoritesDb(this);


        // 0 means favorites and 1 means search. Any other value binds no adapter.
        int intentSearchOrFavorite = getIntent().getExtras().getInt("searchIntent");

        if (intentSearchOrFavorite == 0) {   // from favorite

            loadFavorites();
            setupAdapter(AppConfig.itemList);

            Log.d("s", "from favorite");

        } else if (intentSearchOrFavorite == 1) { // from search
            Log.d("s", "from search");
            setupAdapter(AppConfig.itemList);
        }

        // Counted after the list is filled and before any ads go in. For example, 13 items give
        // 13/4 = 3 ads.
        adCount = (AppConfig.itemList.size() / 4);
        adHelper = new AdHelper(FavoritesSearchActivity.this, this);
        adHelper.initialize();

        // AdMob is preferred, and only when there are more than 5 items. Audience Network is used
        // only when AdMob is turned off.
        if (AppConfig.admobEnabled) {
            if (AppConfig.itemList.size() > 5) {
              loadNativeAds(AppConfig.admobIds.get(2));
            }
        } else if (AppConfig.fanEnabled) {
           loadFbAds();
        }


    }

}
