/*
 * Checks SeriesDetailsActivity and the ea activity that a season row starts, using the content
 * server's files. The @Before step opens the details for one entry and waits for the seasons list
 * to load, so both tests begin from a filled list. Each tap is then read back as the intent that
 * AppRun.started returns. The second test opens ea with that same intent to follow the chain one
 * screen further.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class SeriesDetailsActivityTest {
    RecyclerView seasons;

    @Before
    public void openTheDetails() throws Exception {
        AppRun.startApp();
        SeriesDetailsActivity details = AppRun.open(SeriesDetailsActivity.class, new Intent()
                .putExtra("idSerie", "/movies/1").putExtra("picture_url", "https://127.0.0.1:8443/api.com/dormeren/mycima/images/p1.png"));
        seasons = details.findViewById(R.id.RecyclerView);
        // Polls the main looper for up to 12 seconds until the list has an adapter, so the story
        // text and the row counts are read after the load and not before it.
        Launcher.until(() -> seasons.getAdapter() != null, 12000);
        assertEquals("قصة الرحلة الطويلة: حكاية قصيرة عن أبطالها.", ((TextView) details.findViewById(R.id.story)).getText().toString());
    }

    @Test
    public void showsTheSeasonsAndATapOpensItsEpisodes() throws Exception {
        assertEquals(2, seasons.getAdapter().getItemCount());
        AppRun.clickRow(seasons, 1);
        Intent intent = AppRun.started();
        assertEquals(ea.class.getName(), intent.getComponent().getClassName());
        assertEquals("الموسم 2", intent.getStringExtra("saison"));
    }

    @Test
    public void episodesListTheSeasonsEntriesAndATapPlaysOne() throws Exception {
        AppRun.clickRow(seasons, 0);
        // Opening ea with the captured intent carries row 0's season extra over unchanged.
        ea episodes = AppRun.open(ea.class, AppRun.started());
        RecyclerView list = episodes.findViewById(R.id.recyclerView);
        Launcher.until(() -> list.getAdapter() != null, 12000);
        assertEquals(2, list.getAdapter().getItemCount());
        AppRun.clickRow(list, 1);
        Intent intent = AppRun.started();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://127.0.0.1:8443/api.com/dormeren/mycima/videos/clip.mp4", intent.getStringExtra("url"));

        // A season that the server lacks leaves the list empty.
        ea missing = AppRun.open(ea.class, new Intent().putExtra("saison", "الموسم 9"));
        // A condition that is never true makes until wait the full 1.5 seconds, which gives a late
        // answer time to arrive before the null adapter is checked.
        Launcher.until(() -> false, 1500);
        RecyclerView empty = missing.findViewById(R.id.recyclerView);
        assertEquals(null, empty.getAdapter());
    }
}
