/*
 * Exercises FavoritesSearchActivity in its two modes, chosen by the searchIntent extra. Mode 0
 * lists the FavoritesDb rows and mode 1 lists AppConfig.itemList. Each test starts from
 * AppRun.reset and writes favourites directly through FavoritesDb, then checks rows, toasts,
 * dialogs and started intents. The asserts read the database and the shared list directly rather
 * than the screen. One test reaches a private ad method through reflection to check where repeated
 * native ads land.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.ads.FavoritesDb;
import com.dormeren.mycima.models.Category;
import com.facebook.ads.NativeAd;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class FavoritesSearchActivityTest {
    FavoritesDb favorites;

    @Before
    public void emptyTheLists() throws Exception {
        AppRun.reset("");
        // The helper uses the application context, so it opens the same database file that the
        // screen uses.
        favorites = new FavoritesDb(RuntimeEnvironment.getApplication());
    }

    static FavoritesSearchActivity open(int searchIntent) {
        return AppRun.open(FavoritesSearchActivity.class, new Intent().putExtra("searchIntent", searchIntent));
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerViewSearchAndFavorite);
    }

    @Test
    public void savedFavouritesAreListedAndATapOpensTheirDetails() throws Exception {
        // Rows are inserted before the screen opens so that its first load lists them.
        favorites.insert("/movies/1", "الرحلة الطويلة", "p1.png");
        favorites.insert("/anime/2", "مغامرات البحر", "p3.png");
        // recreate destroys the activity and builds it again, so the count is checked after the
        // screen has been rebuilt and reloaded.
        ActivityController<FavoritesSearchActivity> rotated = Robolectric.buildActivity(FavoritesSearchActivity.class,
                new Intent().putExtra("searchIntent", 0)).setup().recreate();
        FavoritesSearchActivity screen = rotated.get();
        assertEquals(2, list(screen).getAdapter().getItemCount());
        // Row 1 holds the second inserted entry, so the list keeps the order of insertion.
        AppRun.clickRow(list(screen), 1);
        Intent intent = AppRun.started();
        assertEquals(SeriesDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/anime/2", intent.getStringExtra("idSerie"));
        assertEquals("p3.png", intent.getStringExtra("picture_url"));
    }

    @Test
    public void facebookAdsDeliveredAgainTakeTheSlotsOfTheFirst() throws Exception {
        for (int i = 0; i < 4; i++)
            favorites.insert("/movies/" + i, "فيلم " + i, "p1.png");
        FavoritesSearchActivity screen = open(0);
        Method insert = FavoritesSearchActivity.class.getDeclaredMethod("insertFbAd", int.class, NativeAd.class);
        insert.setAccessible(true);
        // A copy of the entries taken before any ad goes in, used afterwards to check positions.
        List<Object> saved = new ArrayList<>(AppConfig.itemList);
        NativeAd[] ads = new NativeAd[4];
        for (int i = 0; i < ads.length; i++) {
            ads[i] = new NativeAd(screen, "IMG_16_9_APP_INSTALL#3");
            // The slots alternate 0, 1, 0, 1, so ads[2] and ads[3] arrive for the slots where
            // ads[0] and ads[1] were put.
            insert.invoke(screen, i % 2, ads[i]);
        }
        // Six items, not eight: the later ad for each slot replaced the earlier one. The slot-0 ad
        // follows the first entry and the slot-1 ad follows the third.
        assertEquals(Arrays.asList(saved.get(0), ads[2], saved.get(1), saved.get(2), ads[3], saved.get(3)), AppConfig.itemList);
    }

    @Test
    public void removingTheLastFavouriteOrHavingNoneClosesWithTheToast() throws Exception {
        // With no favourites saved, the screen finishes straight away and shows favorite_empty.
        assertTrue(open(0).isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.favorite_empty), ShadowToast.getTextOfLatestToast());

        favorites.insert("/movies/1", "الرحلة الطويلة", "p1.png");
        FavoritesSearchActivity screen = open(0);
        Launcher.until(() -> list(screen).findViewHolderForAdapterPosition(0) != null, 5000);
        // In favourites mode the mark removes the entry, and the screen finishes once the last one
        // is gone.
        list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        // Counting the whole table shows the row was deleted, not just hidden from the list.
        assertEquals(0, favorites.getAll().getCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void inSearchModeTheMarkSavesTheEntryAndBackClearsTheResults() throws Exception {
        Category entry = new Category();
        entry.setId("/series/2");
        entry.setName("أبناء الحي");
        entry.setPicture("p1.png");
        // Search mode reads AppConfig.itemList, so the entry is placed there before the screen
        // opens.
        AppConfig.itemList.add(entry);
        FavoritesSearchActivity screen = open(1);
        Launcher.until(() -> list(screen).findViewHolderForAdapterPosition(0) != null, 5000);
        list(screen).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        // findById shows that in search mode the mark saved the entry rather than removing it.
        assertEquals(1, favorites.findById("/series/2").getCount());
        assertEquals(screen.getString(R.string.addedfavorite), ShadowToast.getTextOfLatestToast());

        // Back in search mode empties the shared results, so the next screen that reads them finds
        // none.
        screen.onBackPressed();
        assertTrue(AppConfig.itemList.isEmpty());
    }

    @Test
    public void theOptionsDialogOpensTheDetailsOrAddsAFavourite() throws Exception {
        favorites.insert("/movies/1", "الرحلة الطويلة", "p1.png");
        // The entry has no picture, so the dialog and the favourite insert are both exercised with
        // a null picture.
        AppConfig.itemList.add(new Category());
        ((Category) AppConfig.itemList.get(0)).setId("/movies/2");
        ((Category) AppConfig.itemList.get(0)).setName("ليلة في القاهرة");
        FavoritesSearchActivity screen = open(1);
        Launcher.until(() -> list(screen).findViewHolderForAdapterPosition(0) != null, 5000);
        list(screen).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Choice index 1 is the dialog's add-to-favourites item.
        choices.performItemClick(choices, 1, 1);
        assertEquals(1, favorites.findById("/movies/2").getCount());

        // Each long press builds a new dialog, so its list is fetched again before clicking choice
        // 0, which opens the details.
        list(screen).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices, 0, 0);
        assertEquals("/movies/2", AppRun.started().getStringExtra("idSerie"));
    }
}
