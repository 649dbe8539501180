/*
 * RecyclerView adapter that inflates a music_item row for each AudioData and hands rows to
 * ListAudioFileHolder2 with this adapter and the folder. Unlike the typed adapter, it passes no
 * type code.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData

class ListAudioFileAdapter2(
        val recyclerView: RecyclerView,
        val context: Context,
        val listData: ArrayList<AudioData>,
        val folder: String,
) : RecyclerView.Adapter<ListAudioFileHolder2>() {

    /**
     * Reachable by holders through the adapter reference they receive.
     */
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolder2 {
        val inflatedView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.music_item, viewGroup, false)
        return ListAudioFileHolder2(context, inflatedView, this, folder)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFileHolder2, position: Int) {
        // Indexes directly, so a position past the end of listData throws
        // IndexOutOfBoundsException.
        viewHolder.bind(listData[position])
    }

    override fun getItemCount(): Int {
        return listData.size
    }

}
