package com.huyanh.base;

import android.graphics.Typeface;

/**
 * The app's four text faces. No font file ships with the app, so these are the system's sans-serif
 * family in its regular, medium, light and italic forms.
 */
public class BaseTypeface {
    private final Typeface regular = Typeface.create("sans-serif", Typeface.NORMAL);
    private final Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
    private final Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    private final Typeface italic = Typeface.create("sans-serif", Typeface.ITALIC);

    public Typeface getRegular() {
        return regular;
    }

    public Typeface getMedium() {
        return medium;
    }

    public Typeface getLight() {
        return light;
    }

    public Typeface getItalic() {
        return italic;
    }
}
