/*
 * Shows one AudioData in a sectioned list row and sends taps on the row or any of its child views
 * to every callback on the owning section, passing the tapped view and the bound item.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData

class ListAudioFileItemHolder(val context: Context, val v: View, val section: ListAudioFileSection) : RecyclerView.ViewHolder(v) {

    /**
     * Set by bind; a tap before the first bind throws, since the listener reads this value.
     */
    lateinit var value: AudioData

    fun bind(value: AudioData) {
        this.value = value
        v.findViewById<TextView>(R.id.fileName).text = value.displayName.toString()
        v.findViewById<TextView>(R.id.fileSize).text = value.size.toString()
    }

    fun initListener() {

        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileName).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener(listener)
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileType).setOnClickListener(listener)
    }

    val listener: (View) -> Unit = { view ->
        section.onItemClickListener.forEach {
            it.invoke(view, value)
        }
    }

    /**
     * Placed after the listener property so that the listener is already initialized when attached
     * here.
     */
    init {
        initListener()
    }
}
