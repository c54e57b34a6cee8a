/*
 * Redraws about every 150 ms while visible, each frame drawing three bars at fresh random heights.
 * The Runnable only invalidates, and the next onDraw posts it again.
 */
package com.vallanex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The moving bars that mark the playing row: three bars of changing height while shown.
 */
public class MusicVisualizer extends View {
    private final Random random = new Random();
    private final Paint paint = new Paint();
    private final Runnable animateView = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#380B0E"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / 4f;
        for (int i = 0; i < 3; i++) {
            // With width 120 the bars are 30 wide and start at 0, 40 and 80.
            float left = i * barWidth * 4 / 3;
            // The top falls between 20% and 90% of the height, so a bar covers 10% to 80% of it.
            canvas.drawRect(left, getHeight() * (0.2f + 0.7f * random.nextFloat()), left + barWidth, getHeight(), paint);
        }
        if (getVisibility() == VISIBLE) {
            // Removing first leaves at most one pending callback when several draws come within
            // 150 ms.
            removeCallbacks(animateView);
            postDelayed(animateView, 150);
        }
    }
}
