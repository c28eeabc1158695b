/*
 * Implementers index their own item list with the position; ses does this for all three actions.
 */
package com.dormeren.mycima.listeners;

import android.view.View;

/**
 * Receives a tap, a long press and a tap on the favourite mark of an entry row, with its position.
 */
public interface ItemClickListener {
    void onItemClick(View v, int position);

    void onItemLongClick(View v, int position);

    void onFavoriteClick(View v, int position);
}
