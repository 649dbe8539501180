package com.ixvodex.media.adapter;

/**
 * Taps on the rows of YoutubeAddVideoAdapter. The check box gives the plain form; the rest of the
 * row gives the form with the thumbnail's place (x, y inside the row, offsetX, offsetY of the row
 * inside the list), where a flying copy of the thumbnail can start.
 */
public interface YoutubeAddVideoAdapterListener {
    void onClick(int position);

    void onClick(int position, float x, float y, float offsetX, float offsetY);
}
