package com.ixvodex.media.utils;

import android.graphics.Typeface;

/**
 * The app's text faces (system faces: the app ships no font file). MyFont extends this so Kotlin
 * reaches each getter both as a property and as a call.
 */
public class FontHolder {
    private final Typeface sourceSanPro = Typeface.create("sans-serif", Typeface.NORMAL);
    private final Typeface sourceSanProExtraLight = Typeface.create("sans-serif-light", Typeface.NORMAL);

    public Typeface getSourceSanPro() {
        return sourceSanPro;
    }

    public Typeface getSourceSanProExtraLight() {
        return sourceSanProExtraLight;
    }
}
