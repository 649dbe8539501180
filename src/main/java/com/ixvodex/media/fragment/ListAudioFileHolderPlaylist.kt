package com.ixvodex.media.fragment

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.ixvodex.media.media.AudioData
import com.ixvodex.media.view.bindMusicItem
import com.ixvodex.media.view.setMusicItemClick

/**
 * A music_item row of a playlist's songs. A click anywhere on it goes to every handler of the
 * adapter, with the clicked view.
 */
class ListAudioFileHolderPlaylist(val context: Context, val v: View, val adapter: ListAudioFileAdapterPlaylist) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    init {
        setMusicItemClick(v) { view -> adapter.onItemClickListener.forEach { it(view, value) } }
    }

    fun bind(value: AudioData) {
        this.value = value
        bindMusicItem(context, v, value)
    }
}
