/*
 * Shows a list of AudioData in a RecyclerView: each row inflates R.layout.music_item into a
 * ListAudioFileHolderPlaylist, which also receives this adapter, and the holder is bound to the
 * item at its position.
 */
package com.ixvodex.media.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData

class ListAudioFileAdapterPlaylist(val recyclerView: RecyclerView, val context: Context, val listData: ArrayList<AudioData>) : RecyclerView.Adapter<ListAudioFileHolderPlaylist>() {
    /**
     * Click callbacks taking the row view and its AudioData. The adapter only stores them, while
     * the holder it passes itself to can reach them.
     */
    val onItemClickListener = ArrayList<(view: View, audioData: AudioData) -> Unit>()

    override fun getItemCount(): Int {
        return listData.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ListAudioFileHolderPlaylist(context, LayoutInflater.from(parent.context).inflate(R.layout.music_item, parent, false), this)


    override fun onBindViewHolder(holder: ListAudioFileHolderPlaylist, position: Int) = holder.bind(listData[position])

}
