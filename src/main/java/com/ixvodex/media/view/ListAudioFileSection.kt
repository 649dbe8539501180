/*
 * Supplies one titled group of audio rows to a SectionedRecyclerViewAdapter, with
 * folder_by_name_header as the header layout and music_item for each row. The row count and each
 * row's contents come from listData by position, and the header shows headerData. Each holder is
 * built with this section, so item holders reach onItemClickListener through it.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection
import java.util.ArrayList

class ListAudioFileSection(val context: Context, adapter : SectionedRecyclerViewAdapter, val listData : ArrayList<AudioData> , val headerData : String) :
    StatelessSection(R.layout.folder_by_name_header, R.layout.music_item) {

    /**
     * Callbacks run in insertion order on each row click, with the clicked view and that row's
     * AudioData.
     */
    val onItemClickListener = ArrayList<(View,AudioData) -> Unit>()
    val onHeaderClickListener = ArrayList<(View,String) -> Unit>()

    override fun getContentItemsTotal(): Int {
        return listData.size
    }

    override fun getItemViewHolder(view: View): ListAudioFileItemHolderAll {
        return ListAudioFileItemHolderAll(context, view, this)
    }

    override fun getHeaderViewHolder(view: View): ListAudioFileHeaderHolderAll {
        return ListAudioFileHeaderHolderAll(context, view, this)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ListAudioFileItemHolderAll).bind(this.listData[position])
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        (holder as ListAudioFileHeaderHolderAll).bind(headerData)
    }
}
