/*
 * Couples a drag handle to a RecyclerView both ways: list scrolls move the handle through the
 * scroll listener, and touches move the handle, jump the list and set the bubble text. The
 * handle's selected state is the shared flag that keeps scroll callbacks from fighting a drag.
 * setRecyclerView must come first, because scrollListTo returns early without a list.
 */
package com.vallanex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A handle beside a list: dragging it scrolls the list to the same share of its rows and shows a
 * bubble with the text that the adapter (a BubbleTextGetter) gives for the row reached.
 */
public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = getResources().getDisplayMetrics().density;
        bubble = new TextView(context);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(24);
        bubble.setGravity(Gravity.CENTER);
        bubble.setBackgroundColor(Color.parseColor("#380B0E"));
        bubble.setVisibility(INVISIBLE);
        // Sizes are in dp and become pixels through the density; at density 2 the bubble is 96x96
        // px.
        addView(bubble, new LayoutParams((int) (48 * density), (int) (48 * density)));
        handle = new View(context);
        handle.setBackgroundColor(Color.parseColor("#9E9E9E"));
        addView(handle, new LayoutParams((int) (8 * density), (int) (40 * density)));
    }

    public void setRecyclerView(final RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // While a drag keeps the handle selected, scroll callbacks are ignored, so the
                // finger keeps control.
                if (!handle.isSelected()) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    // Offset over scrollable range gives a share from 0 to 1; offset 300 of range
                    // 1200 puts the handle a quarter down, and a list that fits on screen has
                    // range 0 and pins it at the top.
                    float share = range <= 0 ? 0 : rv.computeVerticalScrollOffset() / (float) range;
                    setHandlePosition(share * getHeight());
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Touches left of the handle are refused, so they go to the views beneath.
                if (event.getX() < handle.getX()) {
                    return false;
                }
                handle.setSelected(true);
                bubble.setVisibility(VISIBLE);
            // No break: ACTION_DOWN falls through, so the first touch also moves the handle and
            // scrolls.
            case MotionEvent.ACTION_MOVE:
                setHandlePosition(event.getY());
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float y) {
        RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || getHeight() == 0) {
            return;
        }
        int count = adapter.getItemCount();
        // Maps the touch's share of this view's height to a row and clamps it to 0..count-1; y 150
        // in a 600 px view with 40 rows gives row 10.
        int position = Math.max(0, Math.min(count - 1, (int) (y / getHeight() * count)));
        ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        // Only adapters that implement BubbleTextGetter change the text; others leave the last
        // one.
        if (adapter instanceof BubbleTextGetter) {
            bubble.setText(((BubbleTextGetter) adapter).getTextToShowInBubble(position));
        }
    }

    private void setHandlePosition(float y) {
        // Centers the handle on y inside this view, then centers the bubble on the handle's top
        // edge, clamped the same way.
        float top = Math.max(0, Math.min(getHeight() - handle.getHeight(), y - handle.getHeight() / 2f));
        handle.setY(top);
        bubble.setY(Math.max(0, Math.min(getHeight() - bubble.getHeight(), top - bubble.getHeight() / 2f)));
    }
}
