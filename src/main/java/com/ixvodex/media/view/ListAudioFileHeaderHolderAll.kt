/*
 * ViewHolder for a section header row that shows a string in headerText. A click on the row or on
 * the text calls every header callback of the section with the clicked view and the bound string.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R

class ListAudioFileHeaderHolderAll(val context: Context,
                                   val v: View,
                                   val section: ListAudioFileSection) : RecyclerView.ViewHolder(v) {

    /**
     * A click that arrives before bind throws, because value is still unassigned.
     */
    lateinit var value: String

    // Forwards header clicks to every registered section listener
    val listener: (View) -> Unit = { view: View ->
        for (callback in section.onHeaderClickListener) {
            // The value is read when the click happens, so callbacks get the most recently bound
            // string.
            callback.invoke(view, value)
        }
    }

    /**
     * Listeners are attached once per holder, so rebinding only has to update the value and the
     * text.
     */
    init {
        initListener()
    }

    fun bind(value: String) {
        this.value = value

        val header = v.findViewById<TextView>(R.id.headerText)
        header.text = value
    }

    fun initListener() {
        v.setOnClickListener(listener)

        val header = v.findViewById<TextView>(R.id.headerText)
        // The same listener is on the row and the text, so a tap on either reports the header.
        header.setOnClickListener(listener)
    }

}
