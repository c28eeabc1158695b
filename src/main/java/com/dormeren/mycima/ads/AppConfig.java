/*
 * Holds the app's server-provided settings and lists in public static fields, so every screen
 * reads and writes the same values without passing them along. Nothing here fetches data: other
 * code fills the fields, and screens such as ses read the lists. Tests reset the fields between
 * runs. The one behaviour here is showItemOptions, a two-choice dialog that either opens
 * SeriesDetailsActivity for an entry or saves the entry through FavoritesDb.
 */
package com.dormeren.mycima.ads;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dormeren.mycima.R;
import com.dormeren.mycima.SeriesDetailsActivity;
import com.dormeren.mycima.models.AppLink;
import com.dormeren.mycima.models.ContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * What the splash loads from the server, shared by every screen. show stays null until the config
 * is read; the lists start empty, so a screen opened before they are filled shows nothing.
 */
public class AppConfig {
    public static String baseUrl, packageRoot, packageMiddle, packageTail;
    public static String newAppLink, getLinks, server, ok, storeName, date;
    public static Boolean show;
    public static int version;
    public static boolean openStoreLinks, adsEnabled;
    public static boolean unityEnabled, admobEnabled, fanEnabled, mopubEnabled;
    // Index 0 is the banner id, 1 the interstitial id and 2 the native id.
    public static List<String> unityIds = new ArrayList<>(), admobIds = new ArrayList<>(),
            fanIds = new ArrayList<>(), mopubIds = new ArrayList<>();
    public static List<AppLink> otherApps = new ArrayList<>();
    public static List<ContentType> contentTypes = new ArrayList<>();
    // The categories of the first six content types, in their order.
    public static List<Object> firstCategories = new ArrayList<>(), secondCategories = new ArrayList<>(),
            thirdCategories = new ArrayList<>(), fourthCategories = new ArrayList<>(),
            fifthCategories = new ArrayList<>(), sixthCategories = new ArrayList<>();
    // The favourites or search results that FavoritesSearchActivity shows.
    public static List<Object> itemList = new ArrayList<>();
    // The facebook page and group that the menus open.
    public static String facebookPage = "dormeren", facebookGroup = "groups/dormeren";

    /**
     * A dialog titled with the entry's name: open its details, or add it to the favourites.
     */
    public static void showItemOptions(Activity activity, String id, String name, String picture) {
        // The order of R.array.item_options matters: choice 0 opens the details, and any other
        // choice saves a favourite.
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setItems(R.array.item_options, (dialog, which) -> {
                    if (which == 0) {
                        // The title travels in a static field rather than in an extra, so it has
                        // to be set before startActivity.
                        SeriesDetailsActivity.selectedTitle = name;
                        activity.startActivity(new Intent(activity, SeriesDetailsActivity.class)
                                .putExtra("idSerie", id).putExtra("picture_url", picture));
                    } else {
                        // A new helper is made on each tap. insert returns false for an id that is
                        // already saved, and that result picks the second toast.
                        boolean added = new FavoritesDb(activity).insert(id, name, picture);
                        Toast.makeText(activity, added ? R.string.addedfavorite : R.string.notaddtofavorite, Toast.LENGTH_SHORT).show();
                    }
                })
                .show();
    }
}
