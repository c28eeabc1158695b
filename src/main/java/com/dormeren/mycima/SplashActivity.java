/*
 * Runs the startup screen: once a network connection is reported, it derives a base URL from the
 * package name and fetches an app list, ad settings and a config document over Volley. The config
 * decides whether the app is suspended, needs an upgrade, or goes on to load content types and
 * their categories. All results are written into static fields of AppConfig, which both the
 * callbacks and a background progress thread share. That thread fills the bar, then polls
 * AppConfig until it can open MainActivity or the screen is destroyed.
 */
package com.dormeren.mycima;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import codec.TextDecoder;

import com.dormeren.mycima.adapters.AppsAdapter;
import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.listeners.OnAppClickListener;
import com.dormeren.mycima.models.AppLink;
import com.dormeren.mycima.models.Category;
import com.dormeren.mycima.models.ContentType;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    /**
     * Set by handleConfig when the server version is newer than the installed one; the progress
     * thread reads it both to stop waiting and to avoid opening the main screen.
     */
    boolean upgradeRequired;
    TextView toUpgradeView;
    TextView messageView;
    String[] packageParts;
    RelativeLayout splashLayout;
    private ProgressBar progressBar;
    /**
     * Written by the progress thread and read inside runnables posted to the main thread, so a
     * runnable shows the value current when it runs, not when it was posted.
     */
    private int progress = 0;
    private Handler handler = new Handler();
    /**
     * Used both as the per-step delay while filling the bar and as the polling interval once the
     * bar is full.
     */
    private int progressDelay = 75;
    private Snackbar notConnectedSnackbar;
    private TextView loadingText;
    private BroadcastReceiver receiver;
    private boolean loadStarted;

    /**
     * Any exception from the decoder is printed and swallowed, and the method then returns an
     * empty string instead of throwing.
     */
    public static String decodeText(String text) {
        try {
            return TextDecoder.decode(text);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * Each response entry is an array of [flag, name, appPart, developerPart]; only entries whose
     * flag is true are added to AppConfig.otherApps. For example [true, "X", "b", "a"] becomes
     * name X, app part b, developer part a. A JSONException ends the loop, keeps the items already
     * added and sets show to false; network errors are ignored.
     */
    private void loadAppList(String url) {
        Request<JSONArray> request = new JsonArrayRequest(url, response -> {
            try {
                for (int index = 0; index < response.length(); index++) {

                    JSONArray entryArray = response.getJSONArray(index);

                    AppLink item = new AppLink();

                    if (entryArray.getBoolean(0)) {
                        item.setDeveloperPart(entryArray.getString(3));
                        item.setAppPart(entryArray.getString(2));
                        item.setName(entryArray.getString(1));
                        AppConfig.otherApps.add(item);
                    }
                }
            } catch (JSONException e) {
                AppConfig.show = false;
                e.printStackTrace();
            }
        }, error -> {});

        // Caching is off, a fresh queue is built and its cache cleared, so every fetch goes to the
        // network; the same three steps follow each request in this class.
        request.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Returns its list at once, still empty; the response callback fills that same list later, so
     * a caller that stores the reference sees the categories once they arrive. The URL uses
     * AppConfig.date, so handleConfig must have set it before this runs.
     */
    private List<Object> loadCategories(String type) {
        List<Object> items = new ArrayList<>();

        Request<JSONArray> request = new JsonArrayRequest(AppConfig.baseUrl + AppConfig.date + "/" + type + "." + AppConfig.packageRoot,
                response -> {
                    try {
                        for (int index = 0; index < response.length(); index++) {
                            Category item = new Category();

                            JSONArray entryArray = response.getJSONArray(index);

                            // For type "movies" and entry ["12", "Action", "p.png"] the id becomes
                            // "/movies/12".
                            item.setId("/" + type + "/" + entryArray.getString(0));
                            item.setName(entryArray.getString(1));
                            item.setPicture(entryArray.getString(2));

                            items.add(item);
                        }
                    } catch (Exception exception) {
                        Log.d("s", "Exception " + exception.getMessage());
                    }
                },
                error -> onLinksError(error));

        request.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request);

        return items;
    }

    /**
     * Reads the "types" array, where each entry is [slug, title, image], and appends a ContentType
     * per entry to AppConfig.contentTypes. Only the first six types start a category fetch; later
     * ones are stored without categories.
     */
    private void loadContentTypes(String url) {
        Request<JSONObject> request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject> () {
                    JSONArray types;

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            types = response.getJSONArray("types");

                            for (int index = 0; index < types.length(); index++) {
                                JSONArray contentTypeArray = types.getJSONArray(index);

                                ContentType contentType = new ContentType();

                                contentType.setIndex(index);

                                contentType.setSlug(contentTypeArray.getString(0));
                                contentType.setTitle(contentTypeArray.getString(1));
                                contentType.setImage(contentTypeArray.getString(2));
                                AppConfig.contentTypes.add(contentType);

                                // get(index) matches the type just added only if
                                // AppConfig.contentTypes was empty before this response; otherwise
                                // it picks up an older entry.
                                switch (index) {
                                    case 0:
                                        AppConfig.firstCategories = loadCategories(AppConfig.contentTypes.get(0).getSlug());
                                        break;
                                    case 1:
                                        AppConfig.secondCategories = loadCategories(AppConfig.contentTypes.get(1).getSlug());
                                        break;
                                    case 2:
                                        AppConfig.thirdCategories = loadCategories(AppConfig.contentTypes.get(2).getSlug());
                                        break;
                                    case 3:
                                        AppConfig.fourthCategories = loadCategories(AppConfig.contentTypes.get(3).getSlug());
                                        break;
                                    case 4:
                                        AppConfig.fifthCategories = loadCategories(AppConfig.contentTypes.get(4).getSlug());
                                        break;
                                    case 5:
                                        AppConfig.sixthCategories = loadCategories(AppConfig.contentTypes.get(5).getSlug());
                                        break;
                                }
                            }
                        } catch (Exception exception) {
                            Log.d("s", "Exception " + exception.getMessage());
                        }
                    }
                },
                error -> onTypesError(error));

        request.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Decides among three outcomes: show false gives a suspended snackbar, a newer server version
     * gives the upgrade dialog, otherwise the remaining keys are stored and content types load. A
     * missing key skips the rest after logging. If it fails before show is set, show stays unset
     * and the progress thread keeps waiting.
     */
    private void handleConfig(JSONObject response) {
        try {
            AppConfig.newAppLink = response.getString("newAppLink");
            AppConfig.show = response.getBoolean("show");
            AppConfig.version = response.getInt("version");
            if (!AppConfig.show) {
                // An empty newAppLink gives the contact action; otherwise the action text is the
                // suspendedbtn string, which onSnackbarAction routes to newAppLink.
                if (AppConfig.newAppLink.isEmpty())
                    this.showSuspendedSnackbar(true, getResources().getString(R.string.app_suspended), getResources().getString(R.string.contact_us));
                else
                    this.showSuspendedSnackbar(true, getResources().getString(R.string.suspended), getResources().getString(R.string.suspendedbtn));
            } else {
                // A NameNotFoundException from getVersionCode lands in the outer catch and is only
                // logged.
                if (AppConfig.version > this.getVersionCode()) {
                    this.upgradeRequired = true;
                    if (AppConfig.newAppLink != null)
                        this.showUpgradeDialog(this.getString(R.string.upgrade));
                } else {
                    // With showForever false the snackbar is built and dismissed, so nothing is
                    // shown on this path.
                    this.showSuspendedSnackbar(false, this.getResources().getString(R.string.app_suspended), "");

                    AppConfig.getLinks = response.getString("getlinks");
                    AppConfig.server = response.getString("srv");
                    AppConfig.ok = response.getString("ok");
                    // The key read here is the package root itself, for example "com".
                    AppConfig.openStoreLinks = response.getBoolean(AppConfig.packageRoot);
                    AppConfig.storeName = response.getString("STORENAME");
                    AppConfig.date = response.getString("date");
                    AppConfig.adsEnabled = response.getBoolean("ADS");
                    // Uses the same URL as loadAds and loadConfig, so the content types come from
                    // the "types" key of that same document.
                    this.loadContentTypes(AppConfig.baseUrl + AppConfig.packageTail + "." + AppConfig.packageRoot);
                }
            }
        } catch (Exception exception) {
            Log.d("s", "Exception " + exception.getMessage());
        }
    }

    /**
     * Marking show false lets the progress thread stop waiting and skip the main screen; the links
     * and types handlers below do the same.
     */
    private void onConfigError(VolleyError error) {
        Log.d("s", "VolleyError " + error.getMessage());
        AppConfig.show = false;
        this.showSuspendedSnackbar(true, getResources().getString(R.string.app_suspended), getResources().getString(R.string.contact_us));
    }

    /**
     * Called for a failed category fetch of any content type.
     */
    private void onLinksError(VolleyError error) {
        Log.d("s", "VolleyError " + error.getMessage());
        AppConfig.show = false;
        this.showSuspendedSnackbar(true, getResources().getString(R.string.app_suspended), getResources().getString(R.string.contact_us));
    }

    private void onTypesError(VolleyError error) {
        Log.d("s", "VolleyError " + error.getMessage());
        AppConfig.show = false;
        this.showSuspendedSnackbar(true, getResources().getString(R.string.app_suspended), getResources().getString(R.string.contact_us));
    }

    /**
     * Chooses the action by comparing the action text with the suspendedbtn string: a match opens
     * newAppLink, any other text opens the social page intent.
     */
    private void onSnackbarAction(String message, View view) {
        if (message.equals(this.getResources().getString(R.string.suspendedbtn)))
            this.openUrl(AppConfig.newAppLink);
        else
            this.startActivity(this.facebookIntent());
    }

    /**
     * Opens the store page for this package, then closes the dialog.
     */
    private void onUpgradeClick(AlertDialog upgradeDialog, View view) {
        this.openUrl("https://play.google.com/store/apps/details?id=" + this.getPackageName());
        upgradeDialog.dismiss();
    }

    /**
     * Reads four on/off flags and, for each enabled network, appends its ids in a fixed order;
     * admobIds, for example, gets banner, then inters, then native. Ids are appended, so a second
     * call would add them again.
     */
    void loadAds(String url) {
        Request<JSONObject> request = new JsonObjectRequest(url, null,
                response -> {
                    JSONObject ads;
                    try {
                        AppConfig.unityEnabled = response.getBoolean("unity");
                        AppConfig.admobEnabled = response.getBoolean("admob");
                        AppConfig.fanEnabled = response.getBoolean("fan");
                        AppConfig.mopubEnabled = response.getBoolean("mopub");

                        if (AppConfig.unityEnabled) {
                            ads = response.getJSONObject("adsunity");
                            AppConfig.unityIds.add(ads.getString("unity_id"));
                            AppConfig.unityIds.add(ads.getString("unity_banner"));
                            AppConfig.unityIds.add(ads.getString("unity_inters"));
                        }

                        if (AppConfig.admobEnabled) {
                            ads = response.getJSONObject("adsadmb");
                            AppConfig.admobIds.add(ads.getString("admb_banner"));
                            AppConfig.admobIds.add(ads.getString("admb_inters"));
                            AppConfig.admobIds.add(ads.getString("nativeadmb"));
                        }

                        if (AppConfig.fanEnabled) {
                            ads = response.getJSONObject("adsfan");
                            AppConfig.fanIds.add(ads.getString("fan_banner"));
                            AppConfig.fanIds.add(ads.getString("fan_inters"));
                            AppConfig.fanIds.add(ads.getString("nativefan"));
                        }

                        if (AppConfig.mopubEnabled) {
                            ads = response.getJSONObject("adsmopub");
                            AppConfig.mopubIds.add(ads.getString("mopub_banner"));
                            AppConfig.mopubIds.add(ads.getString("mopub_inters"));
                        }
                    } catch (JSONException e) {
                        Log.d("s", "Error " + e.getMessage());
                    }
                },
                error -> {
                    Log.d("s", " Error");
        });
        request.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * All handling is in handleConfig and onConfigError; this method only queues the request.
     */
    public void loadConfig(String url) {
        Request<JSONObject> request = new JsonObjectRequest(url, null,
                object -> {
                    handleConfig(object);
                },
                error -> onConfigError(error));
        request.setShouldCache(false);
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    /**
     * Throws NameNotFoundException to the caller instead of handling it.
     */
    public int getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
        return packageInfo.versionCode;
    }

    /**
     * Clears the shared app list after the default back handling so a later launch starts with an
     * empty list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppConfig.otherApps.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asp);

        progressBar = findViewById(R.id.progressBar);
        splashLayout = findViewById(R.id.splash);
        loadingText = findViewById(R.id.loading);

        // Must run before the receiver is registered, since the receiver calls show and dismiss on
        // this snackbar.
        showNotConnectedSnackbar();

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // requireNonNull throws if a broadcast arrives without an action.
                switch (Objects.requireNonNull(intent.getAction())) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        NetworkInfo info = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        if ((info != null) && (info.isConnectedOrConnecting())) {
                            // Only the first broadcast that reports a network loads; a later one, such
                            // as a reconnect, leaves the loads and the progress thread already started.
                            if (!loadStarted) {
                                loadStarted = true;
                                // Assumes the package name has at least two dot-separated parts, or
                                // packageParts[1] throws. For "com.dormeren.mycima" the parts are root
                                // "com", middle "dormeren" and tail "mycima".
                                packageParts = getPackageName().split("\\.");
                                // Take the first, second and last parts of the package name
                                AppConfig.packageTail = packageParts[packageParts.length - 1];
                                AppConfig.packageRoot = packageParts[0];
                                AppConfig.packageMiddle = packageParts[1];
                                // For package com.dormeren.mycima this ends in
                                // ".com/dormeren/mycima/", with the decoded resource text as the
                                // host name.
                                AppConfig.baseUrl = "https://" + decodeText(getString(R.string.abc)) + "."+ AppConfig.packageRoot + "/" + AppConfig.packageMiddle + "/" + AppConfig.packageTail + "/";

                                // Build path to the app list
                                loadAppList(AppConfig.baseUrl + AppConfig.packageRoot + "/" + AppConfig.packageRoot + "." + AppConfig.packageRoot);
                                // Ads and config both fetch baseUrl + "mycima.com" for that
                                // package; all three requests run asynchronously, so their
                                // callbacks may arrive in any order.
                                loadAds(AppConfig.baseUrl + AppConfig.packageTail + "." + AppConfig.packageRoot);
                                loadConfig(AppConfig.baseUrl + AppConfig.packageTail + "." + AppConfig.packageRoot);
                                // Starts at once, without waiting for any response.
                                startProgressThread();
                            }
                            // Connected again: hide the offline notice if it is showing.
                            if (notConnectedSnackbar.isShown()) {
                                notConnectedSnackbar.dismiss();
                            }
                        } else {
                            notConnectedSnackbar.show();
                        }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Paired with the unregister in onDestroy.
        this.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Runs on its own thread; the UI is changed only through handler posts. The handler was
     * created during construction of this activity, so those posts run on the main thread.
     */
    public void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (progress < 100) {
                        progress += 1;

                        // Update the progress bar
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setProgress(progress);
                                loadingText.setText(getString(R.string.splash_loading) + "  " + progress);
                            }
                        });
                        // sleep 75 milliseconds, so the progressbar will run for 7.5 seconds
                        Thread.sleep(progressDelay);
                    }
                    // A full bar waits, as long as this screen lives, for a config or content
                    // types that are still on their way.
                    while (!isDestroyed() && (AppConfig.show == null || (AppConfig.show && AppConfig.contentTypes.isEmpty() && !upgradeRequired)))
                        Thread.sleep(progressDelay);
                } catch (InterruptedException e) {
                } finally {
                    // The main screen opens only when the config said show, at least one content
                    // type was parsed, and no upgrade is pending. This holds after the bar reaches
                    // 100 and the answers above have come, or the thread is interrupted.
                    if (AppConfig.show != null && AppConfig.show && !AppConfig.contentTypes.isEmpty() && !upgradeRequired) {
                        // Start main activity
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }).start();
    }

    /**
     * Only builds and styles the snackbar; the receiver decides when to show it.
     */
    void showNotConnectedSnackbar() {
        notConnectedSnackbar = Snackbar
                    .make(splashLayout, R.string.you_are_not_connected, Snackbar.LENGTH_INDEFINITE);

            TextView textView = notConnectedSnackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(getResources().getColor(R.color.snackBarTextColor));
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    }

    /**
     * With showForever true and the snackbar not yet shown, it shows it and also opens the dialog
     * with the appstopworking message; otherwise the new snackbar is dismissed.
     */
    void showSuspendedSnackbar(boolean showForever, String snackbarText, String snackbarActionText) {
        Snackbar snackbar = Snackbar.make(splashLayout, snackbarText, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(snackbarActionText,
                view -> {
                    onSnackbarAction(snackbarActionText, view);
                });

        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.snackBarTextColor));
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        if (showForever & !snackbar.isShown()) {
            snackbar.show();
            if (AppConfig.otherApps != null)
                showUpgradeDialog(getString(R.string.appstopworking));
        } else {
            snackbar.dismiss();
        }
    }

    /**
     * getPackageInfo throws when that package is not installed, so the catch falls back to a web
     * URL built from AppConfig.facebookPage.
     */
    Intent facebookIntent() {
        try {
            this.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
        } catch (Exception ex) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + AppConfig.facebookPage));
        }
    }

    /**
     * Serves both the upgrade prompt and the stop-working notice; for the notice the upgrade
     * button is hidden. Below the message, AppConfig.otherApps is listed in a three-column grid.
     */
    void showUpgradeDialog(String requiredTextMessage) {
        View upgradeDialogView = this.getLayoutInflater().inflate(R.layout.upgrade_app_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SplashActivity.this, R.style.MaDialog);
        dialogBuilder.setView(upgradeDialogView);
        dialogBuilder.setCancelable(true);

        AlertDialog upgradeDialog = dialogBuilder.create();

        this.toUpgradeView = upgradeDialogView.findViewById(R.id.to_upgrade);
        this.messageView = upgradeDialogView.findViewById(R.id.show_picture);
        this.messageView.setText(requiredTextMessage);
        if (requiredTextMessage.equals(getString(R.string.appstopworking)))
            this.toUpgradeView.setVisibility(View.INVISIBLE);
        this.toUpgradeView.setOnClickListener(view -> onUpgradeClick(upgradeDialog, view));

        RecyclerView otherAppsRecycler = upgradeDialogView.findViewById(R.id.recyclerView);
        otherAppsRecycler.setHasFixedSize(true);
        AppsAdapter appsAdapter = new AppsAdapter(this, AppConfig.otherApps, new OnAppClickListener() {
            @Override
            public void onAppClick(View view, int position) {
                if (AppConfig.openStoreLinks) {
                    // With root "com", developer part "a" and app part "b", this opens the store
                    // page for id com.a.b; when openStoreLinks is false a click does nothing.
                    openUrl("https://play.google.com/store/apps/details?id=" + AppConfig.packageRoot + "." + AppConfig.otherApps.get(position).getDeveloperPart() + "." + AppConfig.otherApps.get(position).getAppPart());
                }
            }
        });
        otherAppsRecycler.setAdapter(appsAdapter);
        otherAppsRecycler.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(SplashActivity.this, 3);
        otherAppsRecycler.setLayoutManager(layoutManager);
        upgradeDialog.show();
    }
}
