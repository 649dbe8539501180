package com.ixvodex.media.adapter;

import android.view.View;

import com.ixvodex.media.setting.model.Playlist;

/**
 * Receives the playlist behind a tapped row, and for the more button also the button itself, as
 * an anchor.
 */
public interface ListAudioViewPlaylistAdapterListener {
    public void onClick(Playlist playlist);

    public void onClickMore(View view, Playlist playlist);
}
