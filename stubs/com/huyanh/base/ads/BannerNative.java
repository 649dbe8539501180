// A stand-in for the maker's ad library (com.huyanh.base.ads), which is not served: no ad ever loads.
package com.huyanh.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The native ad row of the lists (layout banner_native_alone). It stays empty and gone. */
public class BannerNative extends FrameLayout {
    public BannerNative(Context context) {
        super(context);
    }

    public BannerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests an ad. None loads, so the row keeps no height. */
    public void loadAds() {
    }
}
