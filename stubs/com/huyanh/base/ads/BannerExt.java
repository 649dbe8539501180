// A stand-in for the maker's ad library (com.huyanh.base.ads), which is not served: no ad ever loads.
package com.huyanh.base.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The thumbnail banner slot on the player's Art page. It stays empty. */
public class BannerExt extends FrameLayout {
    public BannerExt(Context context) {
        super(context);
    }

    public BannerExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Requests a banner. None loads, so the listener is never called and the disc stays in place. */
    public void loadAds(BannerExtListener listener) {
    }
}
