// Stand-in for Google Mobile Ads' NativeExpressAdView, not the real SDK (see AdView).
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
