/*
 * Drives VideoPlayerActivity against files that ContentServer serves. The tests cover playing a
 * clip to its end, the fullscreen toggle together with back, and a file that is not there. Each
 * test starts the server with the empty variant and opens the player with the url extra. Results
 * are read from the spinner's visibility, isFinishing, the requested orientation, the video view's
 * layout height, and Robolectric's log.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.ContentServer;
import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    /**
     * Base of the served video paths: clip.mp4 exists under it, and missing.mp4 does not, so the
     * server answers that one with 404.
     */
    static final String VIDEOS = "https://127.0.0.1:8443/api.com/dormeren/mycima/videos/";

    @Test
    public void playsTheVideoToItsEndAndCloses() throws Exception {
        ContentServer.start("");
        VideoPlayerActivity player = AppRun.open(VideoPlayerActivity.class, new Intent().putExtra("url", VIDEOS + "clip.mp4"));
        View spinner = player.findViewById(R.id.spinnerVideoDetails);
        // Two waits of up to 10 seconds each: first for the spinner to go GONE, then for the
        // activity to finish once the clip has played out.
        assertTrue(Launcher.until(() -> spinner.getVisibility() == View.GONE, 10000));
        assertTrue(Launcher.until(player::isFinishing, 10000));
    }

    @Test
    public void fullscreenToggleFlipsLayoutAndOrientationAndBackLeavesIt() throws Exception {
        ContentServer.start("");
        VideoPlayerActivity player = AppRun.open(VideoPlayerActivity.class, new Intent().putExtra("url", VIDEOS + "clip.mp4"));
        View video = player.findViewById(R.id.videoFullScreenPlayer);
        View icon = player.findViewById(R.id.exo_fullscreen_icon);
        icon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        icon.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        // Leaving fullscreen restores portrait and the fixed height of 300.
        assertEquals(300, video.getLayoutParams().height);

        icon.performClick();
        // In fullscreen, the first back only leaves fullscreen and restores portrait while the
        // activity keeps running; only the second back finishes it.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void aMissingVideoReachesTheHttpErrorBranch() throws Exception {
        ContentServer.start("");
        AppRun.open(VideoPlayerActivity.class, new Intent().putExtra("url", VIDEOS + "missing.mp4"));
        // The 404 for missing.mp4 shows up as a log entry under the onPlayerError tag, and the
        // test polls that log for up to 10 seconds.
        assertTrue(Launcher.until(() -> ShadowLog.getLogsForTag("onPlayerError").stream()
                .anyMatch(log -> log.msg.equals("An HTTP error occurred")), 10000));
    }
}
