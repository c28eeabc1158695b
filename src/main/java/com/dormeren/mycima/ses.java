/*
 * Finds the content type whose slug equals the "link" extra and shows that type's Category entries
 * in a RecyclerView. A tap on a row opens SeriesDetailsActivity, a long press opens AppConfig's
 * options dialog, and the favourite mark toggles the row in FavoritesDb. items becomes the
 * AppConfig list itself, not a copy, and every callback casts its elements to Category. Submitting
 * the search field filters items by name into AppConfig.itemList and opens FavoritesSearchActivity
 * in search mode.
 */
package com.dormeren.mycima;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dormeren.mycima.adapters.ItemAdapter;
import com.dormeren.mycima.ads.AppConfig;
import com.dormeren.mycima.ads.FavoritesDb;
import com.dormeren.mycima.listeners.ItemClickListener;
import com.dormeren.mycima.models.Category;
import com.dormeren.mycima.models.ContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * A content type's screen: the categories that the splash loaded for the type whose slug comes as
 * "link", and a search through them that FavoritesSearchActivity shows.
 */
public class ses extends AppCompatActivity {
    /**
     * onCreate replaces this with the AppConfig list itself; if no slug matches, it stays this
     * empty list.
     */
    List<Object> items = new ArrayList<>();
    FavoritesDb favoritesDb;

    /**
     * Only the first six content types have categories, as the splash loads them.
     */
    private static List<Object> categoriesOf(int index) {
        switch (index) {
            case 0:
                return AppConfig.firstCategories;
            case 1:
                return AppConfig.secondCategories;
            case 2:
                return AppConfig.thirdCategories;
            case 3:
                return AppConfig.fourthCategories;
            case 4:
                return AppConfig.fifthCategories;
            case 5:
                return AppConfig.sixthCategories;
            default:
                return new ArrayList<>();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ses);
        String link = getIntent().getStringExtra("link");
        // There is no break, so with duplicate slugs the last match wins. A null link matches
        // nothing, because String.equals(null) returns false.
        for (ContentType contentType : AppConfig.contentTypes) {
            if (contentType.getSlug().equals(link))
                items = categoriesOf(contentType.getIndex());
        }
        // Created once for the whole screen, so every favourite toggle reuses the same helper.
        favoritesDb = new FavoritesDb(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ItemAdapter(this, items, new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Category item = (Category) items.get(position);
                // The title travels in a static field rather than an extra, so it must be set
                // before startActivity.
                SeriesDetailsActivity.selectedTitle = item.getName();
                startActivity(new Intent(getApplicationContext(), SeriesDetailsActivity.class)
                        .putExtra("idSerie", item.getId()).putExtra("picture_url", item.getPicture()));
            }

            @Override
            public void onItemLongClick(View v, int position) {
                Category item = (Category) items.get(position);
                AppConfig.showItemOptions(ses.this, item.getId(), item.getName(), item.getPicture());
            }

            @Override
            public void onFavoriteClick(View v, int position) {
                // The mark saves an entry not yet saved and removes a saved one.
                Category item = (Category) items.get(position);
                // The result of insert serves as the "already saved" check instead of a separate
                // lookup: false means the id already exists, and the else branch deletes it.
                if (favoritesDb.insert(item.getId(), item.getName(), item.getPicture())) {
                    Toast.makeText(getApplicationContext(), R.string.addedfavorite, Toast.LENGTH_SHORT).show();
                } else {
                    favoritesDb.delete(item.getId());
                    Toast.makeText(getApplicationContext(), R.string.removedfavorite, Toast.LENGTH_SHORT).show();
                }
            }
        }));

        EditText searchView = findViewById(R.id.search);
        // Any editor action, not only search, runs the search. Returning true consumes the action.
        searchView.setOnEditorActionListener((view, actionId, event) -> {
            search(view.getText().toString().trim());
            return true;
        });
    }

    /**
     * Puts the entries whose names hold the text into itemList and shows them as search results.
     */
    void search(String text) {
        // A query that is blank after trimming does nothing and leaves the previous results in
        // place.
        if (text.isEmpty())
            return;
        // The shared list is emptied first so that results from an earlier search do not remain.
        AppConfig.itemList.clear();
        for (Object item : items) {
            // contains is case-sensitive and matches anywhere in the name, so "Sea" finds "Blue
            // Sea" but not "blue sea".
            if (((Category) item).getName().contains(text))
                AppConfig.itemList.add(item);
        }
        // searchIntent 1 makes FavoritesSearchActivity show itemList instead of the saved
        // favourites, as its tests show.
        startActivity(new Intent(getApplicationContext(), FavoritesSearchActivity.class).putExtra("searchIntent", 1));
    }
}
