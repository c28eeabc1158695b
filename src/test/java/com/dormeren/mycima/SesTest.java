/*
 * Checks ses opened with the link extra "series": its two rows, the intent and static title that a
 * row tap leaves, the favorite mark toggling a row in FavoritesDb, and the search box. AppConfig's
 * static fields act as shared state here. baseUrl builds the expected picture address, and
 * itemList carries the search results. For that reason each test first runs AppRun.startApp.
 */
package com.dormeren.mycima;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.ads.FavoritesDb;
import com.dormeren.mycima.models.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SesTest {
    ses screen;
    RecyclerView list;

    @Before
    public void openTheSeriesType() throws Exception {
        AppRun.startApp();
        screen = AppRun.open(ses.class, new Intent().putExtra("link", "series"));
        list = screen.findViewById(R.id.recyclerView);
    }

    @Test
    public void listsTheTypesCategoriesAndATapOpensTheDetails() throws Exception {
        assertEquals(2, list.getAdapter().getItemCount());
        AppRun.clickRow(list, 0);
        Intent intent = AppRun.started();
        assertEquals(SeriesDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/series/1", intent.getStringExtra("idSerie"));
        // The expected address joins AppConfig.baseUrl to row 0's relative picture path,
        // images/p3.png.
        assertEquals(AppConfig.baseUrl + "images/p3.png", intent.getStringExtra("picture_url"));
        // The title is not an intent extra; the tap leaves it in SeriesDetailsActivity's static
        // selectedTitle, so that field is checked instead.
        assertEquals("بيت العائلة", SeriesDetailsActivity.selectedTitle);

        // The mark saves the entry, and a second tap removes it.
        FavoritesDb favorites = new FavoritesDb(screen);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite).performClick();
        // findById's result counts 1 after the first tap and 0 after the second, so the same
        // button both adds the row for /series/2 and removes it.
        assertEquals(1, favorites.findById("/series/2").getCount());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favorite).performClick();
        assertEquals(0, favorites.findById("/series/2").getCount());
    }

    @Test
    public void searchShowsOnlyTheMatchingEntriesAndAnEmptyOneNothing() throws Exception {
        EditText search = screen.findViewById(R.id.search);
        // With the box still empty, the search action starts nothing, which the null next-started
        // activity confirms.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(AppRun.app().getNextStartedActivity());

        search.setText("أبناء");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent intent = AppRun.started();
        assertEquals(FavoritesSearchActivity.class.getName(), intent.getComponent().getClassName());
        // The searchIntent extra of 1 comes with results that travel through the static
        // AppConfig.itemList and not through the intent. Only the entry with id /series/2 matches
        // the query.
        assertEquals(1, intent.getIntExtra("searchIntent", -1));
        assertEquals(1, AppConfig.itemList.size());
        assertEquals("/series/2", ((Category) AppConfig.itemList.get(0)).getId());
    }
}
