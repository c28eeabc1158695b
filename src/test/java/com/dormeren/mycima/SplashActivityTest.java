/*
 * Covers SplashActivity's start-up paths: a full load that opens MainActivity, repeated network
 * broadcasts, a progress bar that ends before the answers, no network, and four config gates. Each
 * test but the first calls AppRun.reset with a name matching a ContentServer variant: suspended,
 * newapp, upgrade or broken. Results are read from AppConfig's static fields, the snackbar and the
 * latest dialog. The gate tests wait for both the dialog and the snackbar, then let the bar's
 * whole span pass to show that MainActivity is never started.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dormeren.mycima.ads.AppConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void startLoadsEverythingAndOpensTheMainScreen() throws Exception {
        // startApp hands back the intent that ended the splash; the counts that follow match the
        // server's data files.
        Intent intent = AppRun.startApp();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("movies", AppConfig.contentTypes.get(0).getSlug());
        assertEquals(3, AppConfig.contentTypes.size());
        assertEquals(2, AppConfig.thirdCategories.size());
        assertEquals(2, AppConfig.otherApps.size());

        MainActivity main = AppRun.open(MainActivity.class, intent);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The list's count of 3 matches the three content types loaded above.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void onlyTheFirstNetworkBroadcastLoadsAndTheClosedScreenStopsListening() throws Exception {
        // The splash is built by hand here instead of through AppRun, so that the test sends the
        // connectivity broadcasts itself.
        AppRun.reset("");
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
        // A reconnect while the splash loads.
        RuntimeEnvironment.getApplication().sendBroadcast(connected);
        // After both broadcasts, exactly one start of MainActivity is waiting.
        assertEquals(MainActivity.class.getName(), AppRun.started().getComponent().getClassName());

        // Waiting a second lets any load set off by the second broadcast finish. otherApps still
        // holding 2 then shows that its entries were not added twice.
        Launcher.until(() -> false, 1000);
        assertNull(AppRun.app().getNextStartedActivity());
        assertEquals(2, AppConfig.otherApps.size());
        // After destroy, no receiver is left for the connectivity action, so a later broadcast
        // reaches nothing of this screen.
        splash.destroy();
        assertFalse(AppRun.app().hasReceiverForIntent(connected));
    }

    @Test
    public void answersThatComeAfterTheBarStillOpenTheMainScreen() throws Exception {
        AppRun.reset("");
        SplashActivity splash = AppRun.splash();
        // A bar that ends at once: every answer comes after it.
        Field delay = SplashActivity.class.getDeclaredField("progressDelay");
        delay.setAccessible(true);
        delay.setInt(splash, 0);
        assertEquals(MainActivity.class.getName(), AppRun.started().getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheSnackbarSaysSoAndNothingIsFetched() throws Exception {
        AppRun.reset("");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the splash.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = AppRun.splash();
        Launcher.until(() -> splash.findViewById(R.id.snackbar_text) != null, 3000);
        assertEquals(splash.getString(R.string.you_are_not_connected), snackbarText(splash));
        // baseUrl stays null, which shows the config was never fetched.
        assertNull(AppConfig.baseUrl);
        assertNull(AppRun.app().getNextStartedActivity());
    }

    @Test
    public void suspendedAppShowsTheContactActionAndTheEnabledApps() throws Exception {
        AppRun.reset("suspended");
        SplashActivity splash = AppRun.splash();
        Dialog dialog = gateDialog(splash);
        assertEquals(splash.getString(R.string.app_suspended), snackbarText(splash));
        assertEquals(splash.getString(R.string.appstopworking), ((TextView) dialog.findViewById(R.id.show_picture)).getText().toString());
        // The upgrade button is hidden with INVISIBLE, not GONE, for a suspended app.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.to_upgrade).getVisibility());
        RecyclerView apps = dialog.findViewById(R.id.recyclerView);
        assertEquals(2, apps.getAdapter().getItemCount());

        splash.findViewById(R.id.snackbar_action).performClick();
        // The contact action's intent carries the page address built from AppConfig.facebookPage.
        assertEquals("https://www.facebook.com/" + AppConfig.facebookPage, AppRun.started().getDataString());
        assertTrue(neverOpensMain());
    }

    @Test
    public void movedAppActionOpensTheNewLink() throws Exception {
        AppRun.reset("newapp");
        SplashActivity splash = AppRun.splash();
        gateDialog(splash);
        // The moved-app gate uses the suspended string, while a suspended app uses app_suspended.
        assertEquals(splash.getString(R.string.suspended), snackbarText(splash));
        splash.findViewById(R.id.snackbar_action).performClick();
        assertEquals(AppConfig.newAppLink, AppRun.started().getDataString());
        assertTrue(neverOpensMain());
    }

    @Test
    public void newerServerVersionAsksForTheUpgrade() throws Exception {
        AppRun.reset("upgrade");
        SplashActivity splash = AppRun.splash();
        Dialog dialog = gateDialog(splash);
        assertEquals(splash.getString(R.string.upgrade), ((TextView) dialog.findViewById(R.id.show_picture)).getText().toString());
        RecyclerView apps = dialog.findViewById(R.id.recyclerView);

        // Store links are off until a config turns them on: a tap on an app opens nothing.
        AppRun.clickRow(apps, 1);
        assertNull(AppRun.app().getNextStartedActivity());
        // openStoreLinks is a static flag, so setting it here changes the next tap on the same
        // dialog without rebuilding it.
        AppConfig.openStoreLinks = true;
        AppRun.clickRow(apps, 1);
        // Row 1 leads to that app's own store page, apart from this app's upgrade link checked
        // below.
        assertEquals("https://play.google.com/store/apps/details?id=com.dormeren.cooking", AppRun.started().getDataString());

        dialog.findViewById(R.id.to_upgrade).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dormeren.mycima", AppRun.started().getDataString());
        assertTrue(neverOpensMain());
    }

    @Test
    public void failedConfigRequestShowsTheSuspendedSnackbar() throws Exception {
        // The failed request ends in the same app_suspended snackbar as a suspended app.
        AppRun.reset("broken");
        SplashActivity splash = AppRun.splash();
        gateDialog(splash);
        assertEquals(splash.getString(R.string.app_suspended), snackbarText(splash));
        assertTrue(neverOpensMain());
    }

    private static Dialog gateDialog(SplashActivity splash) throws InterruptedException {
        // Both are required, since the callers read the dialog and the snackbar text straight
        // after; 12 seconds covers the server round trip.
        Launcher.until(() -> ShadowDialog.getLatestDialog() != null && splash.findViewById(R.id.snackbar_text) != null, 12000);
        return ShadowDialog.getLatestDialog();
    }

    private static String snackbarText(SplashActivity splash) {
        return ((TextView) splash.findViewById(R.id.snackbar_text)).getText().toString();
    }

    /**
     * Waits for the progress bar to end, when the splash decides on the main screen.
     */
    private static boolean neverOpensMain() throws InterruptedException {
        // A condition that is never true runs until for the full 8.5 seconds. Any start of
        // MainActivity has therefore happened before the null check.
        Launcher.until(() -> false, 8500);
        return AppRun.app().getNextStartedActivity() == null;
    }
}
