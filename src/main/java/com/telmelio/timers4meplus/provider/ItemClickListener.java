package com.telmelio.timers4meplus.provider;

import android.view.View;

/**
 * Callbacks of a list row: a tap, a long press, and a tap on one of the buttons of the row's swipe
 * menu (onItemSlideLeft, with the tapped button as view). Positions are adapter positions.
 */
public interface ItemClickListener {
    void onItemClicked(int position, View view);

    boolean onItemLongClicked(int position, View view);

    void onItemSlideLeft(int position, View view);

    void onItemSlideRight(int position, View view);
}
