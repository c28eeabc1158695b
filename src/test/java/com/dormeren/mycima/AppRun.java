/*
 * Tests drive the app through these static steps in a fixed order. First reset the shared config
 * and choose the server data, then run the splash, then take each started intent and open it as
 * the next activity. AppConfig is static and outlives a single test, so reset has to run first in
 * every test, or else lists from an earlier test leak in. started and clickRow poll with
 * Launcher.until, since network responses and row layout arrive asynchronously.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dormeren.mycima.ads.AppConfig;

import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import stubs.ContentServer;
import stubs.Launcher;

/**
 * Test helper: a fresh AppConfig and the content server with a variant of its data, the app's
 * start as the device makes it, and the activities that the app asks to start.
 */
class AppRun {
    static void reset(String variant) throws Exception {
        ContentServer.start(variant);
        // show and baseUrl go back to null, the state they have before any config is read.
        AppConfig.show = null;
        AppConfig.baseUrl = null;
        AppConfig.openStoreLinks = AppConfig.adsEnabled = AppConfig.admobEnabled = AppConfig.fanEnabled = false;
        // clear keeps the same list objects, so any screen or helper that holds a reference sees
        // the emptied lists.
        for (List<?> list : Arrays.asList(AppConfig.otherApps, AppConfig.contentTypes, AppConfig.itemList,
                AppConfig.firstCategories, AppConfig.secondCategories, AppConfig.thirdCategories,
                AppConfig.admobIds, AppConfig.fanIds, AppConfig.unityIds, AppConfig.mopubIds))
            list.clear();
    }

    static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Launches the splash and reports the network as connected.
     */
    static SplashActivity splash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return splash;
    }

    /**
     * The next activity that the app starts, waited for.
     */
    static Intent started() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so polling does not consume it.
        // getNextStartedActivity then removes it, so successive calls return the started intents
        // in order.
        Launcher.until(() -> app().peekNextStartedActivity() != null, 12000);
        Intent intent = app().getNextStartedActivity();
        // If the wait ends with nothing queued, the test fails here with this message.
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /**
     * Runs the splash against the server's normal data until it opens the main screen.
     */
    static Intent startApp() throws Exception {
        reset("");
        splash();
        return started();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, so the returned activity
        // already has its views in place.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void clickRow(RecyclerView list, int position) throws InterruptedException {
        // A holder exists only once the RecyclerView has laid out that row, which can lag behind
        // an adapter that is filled asynchronously.
        Launcher.until(() -> list.findViewHolderForAdapterPosition(position) != null, 5000);
        // performClick runs the listener that the adapter set on the row view.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
