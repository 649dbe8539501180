package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R

import java.io.File

/**
 * A folder_item_grid tile of one group: its name, its song count and an icon for the type
 * (1 folder, 2 artist, 3 album). A click goes to every handler of the adapter.
 */
class ListAudioFolderHolder(val context: Context, val v: View, val adapter: ListAudioFolderAdapter) : RecyclerView.ViewHolder(v) {

    lateinit var value: Pair<String, Int>

    init {
        v.setOnClickListener { view -> adapter.onItemClickListener.forEach { it(view, value) } }
    }

    fun bind(item: Pair<String, Int>, type: Int) {
        value = item
        // A folder is named by its path; the tile shows its last segment.
        v.findViewById<TextView>(R.id.folder_item_grid_tvName).text = if (type == 1) File(item.first).name else item.first
        v.findViewById<TextView>(R.id.folder_item_grid_tvCount).text = item.second.toString() + " " + context.getString(R.string.list_audio_playlist_items)
        v.findViewById<ImageView>(R.id.folder_item_grid_iv).setImageResource(when (type) {
            2 -> R.drawable.ext_icon_artist_default
            3 -> R.drawable.ext_icon_album_default
            else -> R.drawable.ext_ic_song_folder
        })
    }
}
