/*
 * Checks MainActivity after a full start through the splash against the normal server data.
 * Tapping a content type opens ses with its slug, and tapping an app opens its store page.
 * Repeated native ads take the place of earlier ones, and each drawer and options menu item starts
 * the expected intent. Back closes the drawer first, then shows the rate dialog, whose exit clears
 * AppConfig and finishes the activity. describe turns intents into short strings, so
 * chooser-wrapped and plain intents can share one expected table.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.ads.AppConfig;
import com.facebook.ads.NativeAd;
import com.google.android.material.navigation.NavigationView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;

    @Before
    public void openMainScreen() throws Exception {
        // startApp runs the splash and returns the intent it started, which opens the main screen
        // the way the device would.
        main = AppRun.open(MainActivity.class, AppRun.startApp());
    }

    @Test
    public void tapOnATypeOpensItsScreenAndOnAnAppItsStorePage() throws Exception {
        // In the normal data, row 1 is the type whose slug is "series".
        AppRun.clickRow(main.findViewById(R.id.recyclerView), 1);
        Intent intent = AppRun.started();
        assertEquals(ses.class.getName(), intent.getComponent().getClassName());
        assertEquals("series", intent.getStringExtra("link"));

        RecyclerView apps = main.findViewById(R.id.recyclerViewPager);
        // The normal data lists two other apps, and row 0 opens its store page through a market
        // url.
        assertEquals(2, apps.getAdapter().getItemCount());
        AppRun.clickRow(apps, 0);
        assertEquals("market://details?id=com.dormeren.news", AppRun.started().getDataString());
    }

    @Test
    public void facebookAdsDeliveredAgainTakeTheSlotsOfTheFirst() throws Exception {
        // replaceFbAd is private, so it is reached through reflection.
        Method replace = MainActivity.class.getDeclaredMethod("replaceFbAd", int.class, NativeAd.class);
        replace.setAccessible(true);
        List<Object> types = new ArrayList<>(main.items);
        NativeAd[] ads = new NativeAd[4];
        for (int i = 0; i < ads.length; i++) {
            ads[i] = new NativeAd(main, "IMG_16_9_APP_INSTALL#3");
            replace.invoke(main, i % 2, ads[i]);
        }
        // The expected list holds the three types and only ads[2], placed after the first type:
        // the later slot-0 ad took the place of ads[0], and neither slot-1 ad is in the list.
        assertEquals(Arrays.asList(types.get(0), ads[2], types.get(1), types.get(2)), main.items);
    }

    @Test
    public void drawerAndOptionsItemsStartTheirIntents() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        NavigationView navigation = main.findViewById(R.id.navigation_view);
        String store = "market://details?id=com.dormeren.mycima";
        // The entries pair by index with both item arrays. Chooser intents are compared by the
        // action, data and text of their inner intent.
        String[] expected = {FavoritesSearchActivity.class.getName() + " 0", store,
                "android.intent.action.SEND null " + main.getString(R.string.share_txt) + "https://play.google.com/store/apps/details?id=com.dormeren.mycima",
                "android.intent.action.SENDTO mailto:" + main.getString(R.string.gmail) + " null",
                "market://details?id=Dormeren", "https://www.facebook.com/" + AppConfig.facebookPage};
        int[] drawerItems = {R.id.favoritedrawer, R.id.rate_app, R.id.share, R.id.contact_us, R.id.moreapps, R.id.fb};
        int[] optionItems = {R.id.favorite, R.id.rate, R.id.share, R.id.contactus, R.id.more, R.id.fb};
        for (int i = 0; i < drawerItems.length; i++) {
            // clickMenuItem runs the options menu handler without showing the menu.
            shadowOf(main).clickMenuItem(optionItems[i]);
            assertEquals(expected[i], describe(AppRun.started()));
            // The drawer is opened before each drawer item so the test can check that selecting
            // the item also closes it.
            drawer.openDrawer(Gravity.START);
            main.onNavigationItemSelected(navigation.getMenu().findItem(drawerItems[i]));
            assertTrue(settles(drawer, false));
            // The drawer's facebook item opens the group, the options menu's the page.
            assertEquals(i < 5 ? expected[i] : "https://www.facebook.com/" + AppConfig.facebookGroup, describe(AppRun.started()));
        }
    }

    @Test
    public void backOpensTheRateDialogWhoseExitClearsTheListsAndFinishes() throws Exception {
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's ImageButton is the navigation icon that opens the drawer. It has no id
        // here, so the test finds it by type.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertTrue(settles(drawer, true));
        // The first back press only closes the open drawer.
        main.onBackPressed();
        assertTrue(settles(drawer, false));

        // The second back press, with the drawer closed, shows the rate dialog.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // rate_no is the dialog's exit. After it, the shared lists are empty and the activity is
        // finishing.
        dialog.findViewById(R.id.rate_no).performClick();
        assertTrue(AppConfig.contentTypes.isEmpty());
        assertTrue(AppConfig.otherApps.isEmpty());
        assertTrue(AppConfig.firstCategories.isEmpty());
        assertTrue(main.isFinishing());
    }

    /**
     * Runs the drawer's slide, which a drawn frame would step, until it is open or closed.
     */
    private static boolean settles(DrawerLayout drawer, boolean open) throws InterruptedException {
        // Each poll calls computeScroll to advance the slide one step. Open and visible must both
        // match, because a drawer in mid-slide can be visible without being open.
        return Launcher.until(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START) == open && drawer.isDrawerVisible(Gravity.START) == open;
        }, 3000);
    }

    private static String describe(Intent intent) {
        // The share and contact intents arrive wrapped in a chooser, which carries its target in
        // EXTRA_INTENT.
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null)
            return inner.getAction() + " " + inner.getDataString() + " " + inner.getStringExtra(Intent.EXTRA_TEXT);
        // An explicit intent is described by its class and its searchIntent, or -1 when that extra
        // is absent; any other intent is described by its data url.
        return intent.getComponent() != null
                ? intent.getComponent().getClassName() + " " + intent.getIntExtra("searchIntent", -1)
                : intent.getDataString();
    }
}
