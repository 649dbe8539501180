/*
 * RecyclerView adapter that inflates a music_item row for each AudioData. Each ListAudioFileHolder
 * receives this adapter's context, the adapter itself, the type code and the folder string.
 * Binding passes the item at the given position to the holder.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData

class ListAudioFileAdapter(
    val recyclerView: RecyclerView,
    val context: Context,
    val listData: ArrayList<AudioData>,
    val type: Int,
    val folder: String,
) : RecyclerView.Adapter<ListAudioFileHolder>() {

    /**
     * Holders receive this adapter, so they can reach these callbacks.
     */
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolder {
        val inflatedView = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.music_item, viewGroup, false)
        // The holder gets the adapter's context, not the parent's context.
        return ListAudioFileHolder(context, inflatedView, this, type, folder)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFileHolder, position: Int) {
        // A position at or beyond listData.size is skipped, so the holder keeps whatever it showed
        // before.
        if (listData.size > position) {
            val item = listData.get(position)
            item?.run {
                viewHolder.bind(item)
            }
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

}
