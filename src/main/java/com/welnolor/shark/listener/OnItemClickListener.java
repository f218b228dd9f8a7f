/*
 * Callback contract reporting taps and long presses on positioned items.
 */
package com.welnolor.shark.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
