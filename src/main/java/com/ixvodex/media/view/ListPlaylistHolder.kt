package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.setting.model.Playlist

/**
 * A folder_item_grid tile of one playlist, or with null the "new playlist" tile. Clicks and long
 * clicks go to every handler of the adapter, with the tile's playlist.
 */
class ListPlaylistHolder(val context: Context, val v: View, val adapter: ListPlaylistAdapter) : RecyclerView.ViewHolder(v) {

    var value: Playlist? = null

    init {
        v.setOnClickListener { view -> adapter.onItemClickListener.forEach { it(view, value) } }
        v.setOnLongClickListener { view ->
            adapter.onItemLongClickListener.forEach { it(view, value) }
            true
        }
    }

    fun bind(item: Playlist?) {
        value = item
        val tvName = v.findViewById<TextView>(R.id.folder_item_grid_tvName)
        val tvCount = v.findViewById<TextView>(R.id.folder_item_grid_tvCount)
        if (item == null) {
            tvName.setText(R.string.list_playlist_new)
            tvCount.text = ""
            v.findViewById<ImageView>(R.id.folder_item_grid_iv).setImageResource(R.drawable.ic_add_playlist)
        } else {
            tvName.text = item.name
            val size = if (item.isYoutubePlaylist()) item.getSizeYoutube(context) else item.listAudioData().size
            tvCount.text = size.toString() + " " + context.getString(R.string.list_audio_playlist_items)
            v.findViewById<ImageView>(R.id.folder_item_grid_iv).setImageResource(
                if (item.isYoutubePlaylist()) R.drawable.ext_ic_youtube else R.drawable.ext_ic_song_folder)
        }
    }
}
