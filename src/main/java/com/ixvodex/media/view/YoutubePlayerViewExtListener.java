package com.ixvodex.media.view;

import android.view.MotionEvent;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

/**
 * Callbacks of the floating YouTube player view: touches (for dragging the window), player state
 * changes and fullscreen enter/exit.
 */
public interface YoutubePlayerViewExtListener {
    void onTouch(MotionEvent event);

    void onStateChange(PlayerConstants.PlayerState state);

    void enterFullscreen();

    void exitFullscreen();
}
