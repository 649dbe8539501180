package com.ixvodex.media.adapter;

/** A tapped search suggestion. */
public interface YoutubeSearchSuggestionAdapterListener {
    void onClick(String s);
}
