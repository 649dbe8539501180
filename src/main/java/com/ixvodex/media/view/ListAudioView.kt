package com.ixvodex.media.view

import android.content.Context
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvodex.media.adapter.ListAudioView234Adapter
import com.ixvodex.media.entity.ItemHome234
import com.ixvodex.media.media.AudioData
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

/**
 * One library page. Type 4 lists every song in sections, one per key of listFiles. Types 1
 * folder, 2 artist and 3 album list the groups; a tapped group opens in place as one section of
 * its songs (currentState 1), and onClickBack returns to the groups. A song tap reports
 * (song, type, key of its section) to every OnClickFile.
 */
class ListAudioView(context: Context, val listener: ListAudioViewListener? = null) : FolderView(context) {

    private val rcView = RecyclerView(context)
    private val groups = ArrayList<ItemHome234>()

    init {
        rcView.layoutManager = LinearLayoutManager(context)
        view = rcView
        addView(rcView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setFileList(files: HashMap<String, ArrayList<AudioData>>, type: Int) {
        listFiles = files
        this.type = type
        showList()
    }

    private fun showList() {
        currentState = 0
        currentFolder = null
        if (type == 4) {
            showSections(listFiles.keys.sorted())
            return
        }
        groups.clear()
        for (key in listFiles.keys.sorted()) {
            groups.add(ItemHome234().apply { name = key; list = listFiles[key] })
        }
        rcView.adapter = ListAudioView234Adapter(context, groups, type) { setSelect(it.name) }
    }

    private fun showSections(keys: List<String>) {
        val adapter = SectionedRecyclerViewAdapter()
        for (key in keys) {
            val section = ListAudioFileSection(context, adapter, listFiles[key] ?: ArrayList(), key)
            section.onItemClickListener.add { _, audio ->
                onClickFileList.forEach { it.onClick(audio, type, key) }
            }
            adapter.addSection(section)
        }
        rcView.adapter = adapter
    }

    override fun setSelect(folder: String) {
        currentFolder = folder
        currentState = 1
        showSections(listOf(folder))
    }

    /**
     * 1 when an open group was closed back to the group list, 0 when there was nothing to close.
     */
    override fun onClickBack(): Int {
        if (currentState == 0 || type == 4) return 0
        showList()
        return 1
    }
}
