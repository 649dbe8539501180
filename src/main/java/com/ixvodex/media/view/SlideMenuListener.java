/*
 * Receives the row taps that SlideMenu forwards from its video, converter, converted and artist
 * rows.
 */
package com.ixvodex.media.view;

public interface SlideMenuListener {
    void onClickVideo();
    void onClickMp3Converter();
    void onClickMp3Converted();
    void onClickArtist();
}
