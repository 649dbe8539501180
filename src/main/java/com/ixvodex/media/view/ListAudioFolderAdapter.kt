/*
 * Grid adapter that inflates folder_item_grid for each (String, Int) pair in listData and binds it
 * with the same type value. Each holder receives this adapter, which gives it access to the public
 * onItemClickListener list.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.converter.mp3player.videotomp3.R
import java.util.ArrayList

class ListAudioFolderAdapter(val recyclerView: RecyclerView, val context : Context, val listData : List<Pair<String,Int>>, val type : Int) : RecyclerView.Adapter<ListAudioFolderHolder>() {

    val onItemClickListener = ArrayList<(View, Pair<String,Int>) -> Unit>()
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFolderHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.folder_item_grid,viewGroup,false)
        return ListAudioFolderHolder(context, itemView, this)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFolderHolder, position: Int) {
        // Indexes listData directly, and getItemCount keeps the position in range.
        viewHolder.bind(listData[position],type)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

}
