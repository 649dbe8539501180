package com.ixvodex.media.view;

/**
 * Receives the bottom bar taps: 0 library, 1 youtube, 2 playlist, 3 album, 4 the centre
 * now-playing button.
 */
public interface HomeBottomBarListener {
    void onSelect(int index);
}
