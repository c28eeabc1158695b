/*
 * Stores favourite entries in a local SQLite table keyed by the entry id, which SQLiteOpenHelper
 * opens only when first used. Callers insert, look up, list and delete rows by id, and the queries
 * hand back raw cursors for the caller to read.
 */
package com.dormeren.mycima.ads;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved favourites. Cursor columns 1, 2 and 3 are id, name and picture; an id is saved once.
 */
public class FavoritesDb extends SQLiteOpenHelper {

    public FavoritesDb(Context context) {
        super(context, "favorites.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on id is what makes a repeated insert of the same id fail instead
        // of adding a duplicate row.
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, name TEXT, picture TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns false when the row did not go in, as for an id already saved.
     */
    public boolean insert(String id, String name, String picture) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("picture", picture);
        // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so a clash
        // on id becomes false here.
        return getWritableDatabase().insert("favorites", null, values) != -1;
    }

    public Cursor findById(String id) {
        // The id is passed as a bound argument, so ids that contain slashes or quotes need no
        // escaping.
        return getReadableDatabase().rawQuery("SELECT * FROM favorites WHERE id = ?", new String[]{id});
    }

    public Cursor getAll() {
        return getReadableDatabase().rawQuery("SELECT * FROM favorites", null);
    }

    public void delete(String id) {
        // Deleting an id that was never saved removes nothing and raises no error.
        getWritableDatabase().delete("favorites", "id = ?", new String[]{id});
    }
}
