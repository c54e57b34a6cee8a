// Stand-in for Google Mobile Ads' AdSize, not the real SDK (see AdView).
package com.google.android.gms.ads;

public class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
