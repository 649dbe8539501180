package com.ixvodex.media.view;

/** Events of the video preview {@link VideoViewConverter}. */
public interface VideoViewExtListener {
    /** The player has a surface: a video set now can be prepared and shown. */
    void onReady();
}
