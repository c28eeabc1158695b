/*
 * Builds the main list from a copy of AppConfig.contentTypes and hands that one list to
 * ItemsAdapter. Native ads are then spliced into the same list: AdMob ads through insertNativeAds
 * once the loader finishes, or Facebook ads one index at a time through replaceFbAd. Every change
 * to items is followed by an adapter notification so the rows stay in step. Content rows open an
 * Intent for ses, routed through AdHelper when ads are enabled. The drawer and the options menu
 * share the store, share, mail and Facebook helpers, and back press goes through a rate/exit
 * dialog whose buttons clear the static AppConfig lists before finishing.
 */
package com.dormeren.mycima;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.adapters.AppsAdapter;
import com.dormeren.mycima.adapters.ItemsAdapter;
import com.dormeren.mycima.ads.AdHelper;
import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.listeners.OnAppClickListener;
import com.dormeren.mycima.models.ContentType;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Main screen. It shows content items mixed with native ads, an optional grid of other apps, a
 * navigation drawer and a banner. It handles drawer item selection itself.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    Toolbar toolbar;
    /**
     * Receives the banner from AdHelper.showBanner at the end of onCreate, when either ad network
     * is enabled.
     */
    RelativeLayout adContainer;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    /**
     * Ties the toolbar's navigation icon to the drawer. syncState in onCreate sets the icon to
     * match the drawer's current state.
     */
    androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    ItemsAdapter adapter;
    /**
     * The one list that ItemsAdapter renders: ContentType entries plus AdMob and Facebook ad
     * objects inserted in place. Every insert shifts later positions, so click positions index
     * into this mixed list and not into AppConfig.contentTypes.
     */
    List<Object> items;
    RecyclerView recyclerView, otherAppsRecycler;
    AppsAdapter appsAdapter;
    /**
     * Assigned in loadNativeAd. The load callback reads isLoading on it to tell when the requested
     * batch is complete.
     */
    private AdLoader adLoader;
    /**
     * Holds AdMob native ads as the loader delivers them. insertNativeAds splices each one into
     * items.
     */
    private List<com.google.android.gms.ads.formats.UnifiedNativeAd> nativeAds = new ArrayList<com.google.android.gms.ads.formats.UnifiedNativeAd>();
    /**
     * Facebook ads kept by request index. A later load for the same index can then find the
     * earlier ad, unregister it and take it out of items.
     */
    private List<NativeAd> fbAds = new ArrayList<NativeAd>();
    NativeAdsManager nativeAdsManager;
    /**
     * Used both as the request size for NativeAdsManager and as the loop bound in onAdsLoaded, so
     * the two always match.
     */
    int adCount = 2;
    /**
     * Created near the end of onCreate. It is used to open content through openWithAd and to show
     * the banner.
     */
    AdHelper adHelper;

    /**
     * Puts the Facebook ad for a given index into the slot after index*3. Index 0 goes to position
     * 1 and index 1 goes to position 4.
     */
    private void replaceFbAd(int index, NativeAd ad) {

        int adPosition = (index * 3);

        Log.d("s", "count ads fb 1" + adPosition);

        // A null ad means the manager returned nothing, and both lists are left untouched.
        if (ad == null)
            return;

        // An index that already holds an ad is cleared first: its view registration is undone and
        // it leaves both lists before the new ad goes in.
        if (fbAds.size() > index && fbAds.get(index) != null) {
            fbAds.get(index).unregisterView();
            // The earlier ad is in items only where there was room for it.
            items.remove(fbAds.get(index));
            // Removal by int index shifts later fbAds entries down, and the add at the same index
            // below puts them back in place.
            fbAds.remove(index);
            adapter.notifyDataSetChanged();
        }
        // add(index, ad) requires index to be at most fbAds.size(). onAdsLoaded supplies indexes
        // from 0 upward in order.
        fbAds.add(index, ad);
        // The pre-increment moves to the slot after the base. The ad is inserted only while the
        // list already reaches past that slot, so it is never appended at the end. fbAds still
        // records it either way.
        if (items.size() > ++adPosition) {

            // Worked example: with 5 items, index 1 gives slot 4, and 5 > 4, so the ad goes in at
            // 4. With only 4 items the check fails and the ad is not placed in the list.
            items.add(adPosition, ad);
            // Only one entry moved in, so a single-position notify is enough here.
            adapter.notifyItemInserted(adPosition);
        }
    }

    /**
     * Opens this app's own store page. The market scheme is tried first and the web URL is used
     * when no app handles it.
     */
    private void rateApp() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Spreads the loaded AdMob ads through items, starting at position 1. The early return keeps
     * the division below from dividing by zero.
     */
    private void insertNativeAds() {
        if (nativeAds.size() <= 0) {
            return;
        }
        try {
            // The step comes from the size before any insert, and each insert shifts later
            // entries. Example: 10 items and 2 ads give a step of 10/2+1 = 6, so the ads land at 1
            // and 7.
            int positionIndex = items.size() / nativeAds.size() + 1;
            int position = 1;
            for (com.google.android.gms.ads.formats.UnifiedNativeAd ad : nativeAds) {
                // add throws IndexOutOfBoundsException once position passes the current size. With
                // an empty list, position 1 already exceeds size 0. The catch below then logs it,
                // and notifyDataSetChanged is skipped.
                items.add(position, ad);
                position = position + positionIndex;
            }

            // Full refresh because several positions changed at once.
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            Log.d("s", "Native not replace correct : " + e);
        }
    }

    /**
     * Toolbar navigation handler set in onCreate. It branches on the drawer state using the same
     * gravity value as onBackPressed and onNavigationItemSelected.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            drawerLayout.openDrawer(GravityCompat.START);
    }

    /**
     * The store intent is started before finish(). Both exit paths clear the shared AppConfig
     * caches, so the next launch starts from empty lists.
     */
    private void rateAndExit(androidx.appcompat.app.AlertDialog dialog, View view) {
        rateApp();
        dialog.dismiss();
        clearCaches();
        finish();
    }

    /**
     * Same teardown as rateAndExit, but no store intent is started.
     */
    private void exitWithoutRate(androidx.appcompat.app.AlertDialog dialog, View view) {
        clearCaches();
        dialog.dismiss();
        finish();
    }

    /**
     * Requests two ads in one call. Insertion waits until the loader stops loading, so all ads
     * enter the list in a single pass.
     */
    private void loadNativeAd(String adUnitId) {

        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        builder.forUnifiedNativeAd(new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd unifiedNativeAd) {
                nativeAds.add(unifiedNativeAd);
                // adLoader is assigned below before loadAds runs, so it is set by the time this
                // callback fires.
                if (!adLoader.isLoading()) {
                    insertNativeAds();
                }
            }
        });

        adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failure is only logged, and nothing here requests another ad.
                Log.e("s", "The previous native ad failed to load. Attempting to"
                        + " load another.");
            }
        }).build();

        // The request count of 2 is fixed here and is not tied to adCount.
        adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 2);
    }

    /**
     * Does nothing when openStoreLinks is false. Otherwise it tries the store app first and falls
     * back to the web page.
     */
    public void openAppPage(String packageName) {
        if (AppConfig.openStoreLinks) {
            try {
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(myAppLinkToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * AppConfig.storeName fills both URIs: as a details id for the market scheme and as a
     * developer id in the web fallback.
     */
    private void openDeveloperPage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + AppConfig.storeName);
            Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" + AppConfig.storeName)));
        }
    }

    /**
     * Back closes an open drawer first. Otherwise it opens the rate/exit dialog, and the activity
     * finishes only from that dialog's buttons.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
        else
            showRateDialog();
    }

    private void showRateDialog() {

        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Inflated without a parent; the view is attached to the dialog through setView below.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_rate_exit, null);
        // Cancelable, so back closes the dialog alone and the activity keeps running.
        dialog.setView(dialogView)
                .setCancelable(true);
        androidx.appcompat.app.AlertDialog alertDialog = dialog.create();
        // A transparent window background, so only the inflated layout's own background shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Both lookups go through dialogView, because the buttons belong to the dialog's layout
        // and not to the activity's.
        TextView rate_me = dialogView.findViewById(R.id.rate_me);
        TextView rate_no = dialogView.findViewById(R.id.rate_no);

        // Each handler receives the created dialog so it can dismiss it before finishing.
        rate_me.setOnClickListener((view -> rateAndExit(alertDialog, view)));
        rate_no.setOnClickListener(view -> exitWithoutRate(alertDialog, view));
    }

    private void shareApp() {
        // Any failure while building or starting the chooser is only logged, and the screen stays
        // as it is.
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "تطبيق " + getString(R.string.app_name));
            // The store link is appended directly after share_txt with no separator in between.
            String shareMessage = getString(R.string.share_txt);
            shareMessage += "https://play.google.com/store/apps/details?id=" + getPackageName();
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            Intent intent = Intent.createChooser(sharingIntent, "اختيار التطبيق :");
            startActivity(intent);
        } catch (Exception e) {
            Log.d("share", e.toString());
        }
    }

    /**
     * Empties the static lists in AppConfig. contentTypes is the source that onCreate copies, so a
     * new instance of this screen starts empty until it is refilled.
     */
    void clearCaches() {
        AppConfig.firstCategories.clear();
        AppConfig.secondCategories.clear();
        AppConfig.thirdCategories.clear();
        AppConfig.fourthCategories.clear();
        AppConfig.fifthCategories.clear();
        AppConfig.sixthCategories.clear();
        AppConfig.contentTypes.clear();
        AppConfig.otherApps.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad);
        // items must exist before the adapters are built, because ItemsAdapter keeps this same
        // list reference instead of a copy.
        items = new ArrayList<>();
        // Copies contentTypes instead of sharing the list. Ad inserts then stay out of the shared
        // list, and clearCaches does not empty this screen.
        items.addAll(AppConfig.contentTypes);
        navigationView = findViewById(R.id.navigation_view);
        drawerLayout = findViewById(R.id.drawerLayout);
        recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Grid for AppConfig.otherApps. It is sized to zero height below when store links are off.
        otherAppsRecycler = findViewById(R.id.recyclerViewPager);
        // Three-column grid. It can be typed as LinearLayoutManager because GridLayoutManager
        // extends it.
        LinearLayoutManager appsLayoutManager = new GridLayoutManager(this, 3);
        otherAppsRecycler.setLayoutManager(appsLayoutManager);

        // When store links are off, no adapter is set and the grid gets zero height, so it takes
        // no space in the layout.
        if (AppConfig.openStoreLinks) {
            // AppsAdapter receives AppConfig.otherApps itself, so clearCaches empties the very
            // list this grid renders.
            appsAdapter = new AppsAdapter(getApplicationContext(), AppConfig.otherApps, new OnAppClickListener() {
                @Override
                public void onAppClick(View view, int position) {
                    // The package name is built as prefix.group.name from the otherApps entry at
                    // the clicked position.
                    String packageName = AppConfig.packageRoot + "." + AppConfig.otherApps.get(position).getDeveloperPart() + "." + AppConfig.otherApps.get(position).getAppPart();
                    // openAppPage checks openStoreLinks again, so this path stays inert if the
                    // flag changes after setup.
                    openAppPage(packageName);
                }
            });

            otherAppsRecycler.setAdapter(appsAdapter);
        } else
            otherAppsRecycler.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0));

        // ItemsAdapter holds the items reference, so ad inserts made later appear after their
        // notify calls.
        adapter = new ItemsAdapter(getApplicationContext(), items, new OnAppClickListener() {
            @Override
            public void onAppClick(View v, int position) {
                // The cast requires the clicked position to hold a ContentType. The ad objects
                // also stored in items would fail it.
                ContentType contentType = (ContentType) items.get(position);
                // The Intent for ses carries the content's slug under the "link" key.
                Intent intent = new Intent(getApplicationContext(), ses.class);
                intent.putExtra("link", contentType.getSlug());
                // adHelper is assigned later in onCreate, which is still before any click can
                // arrive.
                if (!AppConfig.adsEnabled)
                    startActivity(intent);
                else adHelper.openWithAd(intent);
            }
        });

        recyclerView.setAdapter(adapter);

        adContainer = findViewById(R.id.fl_adplaceholder);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // requireNonNull throws here rather than letting a null action bar pass on. The title text
        // is hidden.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        // Drawer item taps are delivered to onNavigationItemSelected on this activity.
        navigationView.setNavigationItemSelectedListener(this);
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerToggle.syncState();
        // Replaces the toggle's own navigation click handling with toggleDrawer, which opens or
        // closes the drawer.
        toolbar.setNavigationOnClickListener(view -> toggleDrawer(view));

        // initialize runs before the native ad load and banner calls below.
        adHelper = new AdHelper(this, this);
        adHelper.initialize();

        // AdMob takes priority, and Facebook loads only when AdMob native is off. Both use entry 2
        // of their id lists.
        if (AppConfig.admobEnabled) {
            loadNativeAd(AppConfig.admobIds.get(2));
        } else if (AppConfig.fanEnabled)
            loadFbAds();

        // The banner depends only on the two flags, not on which native ad path ran above.
        if (AppConfig.admobEnabled || AppConfig.fanEnabled)
            adHelper.showBanner(adContainer);
    }

    /**
     * Requests adCount ads. On load, each one is handed to replaceFbAd with indexes 0 to
     * adCount-1.
     */
    void loadFbAds() {
        nativeAdsManager = new NativeAdsManager(getApplicationContext(), AppConfig.fanIds.get(2), adCount);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Indexes run from 0 to adCount-1 in order, so with adCount 2 the ads target slots
                // 1 and 4.
                for (int index = 0; index < adCount; index++) {
                    NativeAd ad = nativeAdsManager.nextNativeAd();
                    replaceFbAd(index, ad);
                }
            }

            @Override
            public void onAdError(AdError error) {
                // Errors are only logged. The list keeps its content entries and no ad slots are
                // added.
                Log.d("s", "error fb native in recycler :" + error.getErrorMessage());
            }
        });
        nativeAdsManager.loadAds();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed before any item is handled, so it is not left open on return.
        drawerLayout.closeDrawer(GravityCompat.START);
        switch (menuItem.getItemId()) {
            case R.id.favoritedrawer:
                // Passes the same extra that the options menu's favourite entry passes.
                startActivity(new Intent(getApplicationContext(), FavoritesSearchActivity.class).putExtra("searchIntent", 0));
                break;

            case R.id.rate_app:
                rateApp();
                break;

            case R.id.share:
                shareApp();
                break;

            case R.id.contact_us:
                sendEmail();
                break;

            case R.id.moreapps:
                // Unlike the options menu entry, this drawer entry also checks openStoreLinks and
                // the otherApps list.
                if (AppConfig.openStoreLinks && AppConfig.otherApps != null)
                    openDeveloperPage();
                break;

            case R.id.fb:
                // The drawer's fb entry opens the group link, while the options menu's fb entry
                // opens the page link.
                startActivity(groupIntent());
                break;
        }
        // Returns true for every id, including ones no case matches.
        return true;
    }

    /**
     * Uses the Facebook app link when that package is installed. getPackageInfo throws otherwise,
     * which selects the web URL built from facebookGroup.
     */
    Intent groupIntent() {
        Intent intent;
        try {
            // Only whether this throws matters; the returned package info is discarded.
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/100000000000001"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + AppConfig.facebookGroup));
        }
        return intent;
    }

    /**
     * Same installed-app check as groupIntent. It picks between the app's page link and a web URL
     * built from AppConfig.facebookPage.
     */
    Intent pageIntent() {
        Intent intent;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000002"));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + AppConfig.facebookPage));
        }
        return intent;
    }

    /**
     * SENDTO with a mailto URI limits the chooser to apps that handle mail.
     */
    void sendEmail() {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        // The recipient address comes from the gmail string resource.
        i.setData(Uri.parse("mailto:" + getString(R.string.gmail)));
        startActivity(Intent.createChooser(i, getString(R.string.app_name)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Ids come from R.menu.menu. share and fb use the same ids as in the drawer switch, but fb
        // opens a different intent here.
        switch (item.getItemId()) {
            case R.id.favorite:
                Intent intent = new Intent(getApplicationContext(), FavoritesSearchActivity.class).putExtra("searchIntent", 0);
                startActivity(intent);
                break;

            case R.id.share:
                shareApp();
                break;

            case R.id.contactus:
                sendEmail();
                break;

            case R.id.more:
                openDeveloperPage();
                break;

            case R.id.rate:
                rateApp();
                break;

            case R.id.fb:
                startActivity(pageIntent());
                break;
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item);

    }
}
