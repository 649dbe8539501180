// A stand-in for the maker's ad library (com.huyanh.base.ads), which is not served: no ad ever loads.
package com.huyanh.base.ads;

/** Told when a thumbnail banner has loaded, which in this stand-in never happens. */
public interface BannerExtListener {
    void onLoaded();
}
