package com.ixvodex.media.adapter;

import com.ixvodex.media.media.AudioData;

/**
 * Receives the song behind a tapped row, and the song whose more button was tapped.
 */
public interface ListAudioViewLibraryAdapterListener {
    public void onClick(AudioData audioData);

    public void onClickMore(AudioData audioData);
}
