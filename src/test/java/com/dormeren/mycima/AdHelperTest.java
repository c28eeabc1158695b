/*
 * Checks which banner the app's screens place in fl_adplaceholder for the networks that are
 * enabled. It also checks that, with ads on, a tap on a content type still starts ses; no
 * interstitial is loaded in the test, so the intent opens at once.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.dormeren.mycima.ads.AppConfig;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void withAdsOnTheBannerShowsAndATapStillOpensTheTypeWithoutALoadedAd() throws Exception {
        // The "ads" variant of the server data turns the networks on, and the asserts that follow
        // confirm the splash read it.
        AppRun.reset("ads");
        AppRun.splash();
        // The main screen is opened with the intent that the splash started, as the device would
        // open it.
        MainActivity main = AppRun.open(MainActivity.class, AppRun.started());
        assertTrue(AppConfig.adsEnabled && AppConfig.admobEnabled && AppConfig.fanEnabled);
        assertEquals(3, AppConfig.fanIds.size());

        RelativeLayout banner = main.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, banner.getChildCount());
        // With AdMob and Audience Network both enabled, only the AdMob banner is added.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        AppRun.clickRow(main.findViewById(R.id.recyclerView), 0);
        Intent intent = AppRun.started();
        assertEquals(ses.class.getName(), intent.getComponent().getClassName());
        assertEquals("movies", intent.getStringExtra("link"));
    }

    @Test
    public void withOnlyAudienceNetworkItsBannerShows() throws Exception {
        // The empty variant leaves ads off, and the test then switches on Audience Network alone
        // by hand, without running the splash.
        AppRun.reset("");
        AppConfig.fanEnabled = true;
        AppConfig.fanIds.addAll(java.util.Arrays.asList("IMG_16_9_APP_INSTALL#1", "IMG_16_9_APP_INSTALL#2", "IMG_16_9_APP_INSTALL#3"));
        // A bare intent is enough here, because only the screen's banner container is checked.
        VideoPlayerActivity player = AppRun.open(VideoPlayerActivity.class, new Intent());
        RelativeLayout banner = player.findViewById(R.id.fl_adplaceholder);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }
}
