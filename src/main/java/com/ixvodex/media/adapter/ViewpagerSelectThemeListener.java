package com.ixvodex.media.adapter;

/**
 * Receives the theme tapped in ViewpagerSelectTheme, as a global index 0 to 23.
 */
public interface ViewpagerSelectThemeListener {
    void onSelect(int position);
}
