package com.ixvodex.media.adapter;

/** Taps on the rows of {@link VideoAdapter}. */
public interface VideoAdapterListener {
    void onClick(int position);
}
