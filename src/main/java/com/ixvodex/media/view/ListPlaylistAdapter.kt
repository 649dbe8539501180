/*
 * Grid adapter that shows one cell for each Playlist, plus one trailing cell bound with null. Its
 * click and long-click callback lists take Playlist?, which matches that null cell.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.setting.model.Playlist
import java.util.ArrayList

class ListPlaylistAdapter(val context : Context, val listData : ArrayList<Playlist>) : RecyclerView.Adapter<ListPlaylistHolder>(){

    val onItemClickListener = ArrayList<(View, Playlist?) -> Unit>()
    val onItemLongClickListener = ArrayList<(View, Playlist?) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListPlaylistHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.folder_item_grid,viewGroup,false)
        return ListPlaylistHolder(context,itemView, this)
    }

    override fun onBindViewHolder(viewHolder: ListPlaylistHolder, position: Int) {
        // Positions past the playlists bind null; with 3 playlists, position 3 is the extra cell.
        if (position < listData.size){
            viewHolder.bind(listData[position])
        }
        else{
            viewHolder.bind(null)
        }
    }

    override fun getItemCount(): Int {
        // The added 1 is the trailing null cell, so an empty list still shows one item.
        return listData.size + 1
    }
}
