package com.vallanex.musicplayer.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Row taps and long presses, as RecyclerTouchListener reports them.
 */
public interface ClickListener {
    boolean onClick(View view, int position);

    boolean onLongClick(View view, int position, MotionEvent e);
}
