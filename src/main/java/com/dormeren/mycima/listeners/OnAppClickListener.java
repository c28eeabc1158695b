/*
 * Callers index their own row lists with the position, as ea does.
 */
package com.dormeren.mycima.listeners;

import android.view.View;

/**
 * Receives a tap on a list row with the row's position.
 */
public interface OnAppClickListener {
    void onAppClick(View view, int position);
}
