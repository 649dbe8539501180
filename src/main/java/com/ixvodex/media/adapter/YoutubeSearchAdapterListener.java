/*
 * Row taps and side-button taps from YoutubeSearchAdapter, as list indices.
 */
package com.ixvodex.media.adapter;

public interface YoutubeSearchAdapterListener {
    void onClick(int position);

    void onClickMore(int position);
}
