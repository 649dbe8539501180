/*
 * Shows one AudioData as a music_item row of a ListAudioFileSection and keeps it in value. Clicks
 * on the row or any child view go through one listener, which hands the clicked view and value to
 * every callback in the section's onItemClickListener. The init block wires these clicks once per
 * holder, while bind runs on each reuse and fills in the texts, fonts, theme colours and album
 * art.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.converter.mp3player.videotomp3.R
import com.huyanh.base.BaseApplication
import com.ixvodex.media.activity.MainActivity
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.MyFont
import kotlinx.android.synthetic.main.music_item.view.*
import java.io.File

class ListAudioFileItemHolderAll(val context : Context, val v: View,
                              val section: ListAudioFileSection
) : RecyclerView.ViewHolder(v){
    /**
     * Set by bind; a click before the first bind would throw, since the property is still
     * uninitialised.
     */
    lateinit var value: AudioData
    val listener = { view: View ->
        section.onItemClickListener.forEach { function ->
            function(view,this.value)
        }
    }
    init {
        initListener()
    }

    fun bind(value: AudioData) {
        val app = context.applicationContext as BaseApplication
        this.value = value
        // An empty displayName falls back to the file name of data, so /sdcard/Music/a.mp3 shows
        // a.mp3.
        v.findViewById<TextView>(R.id.fileName).text = if (value.displayName != "") value.displayName else File(value.data).name
        v.fileSize.text = value.artist
        // Shows the formatted size, a slash and the uppercased extension, so a.mp3 ends in /MP3.
        v.fileType.text = FileUtility.convertFileSize(value.size) + "/" + File(value.data).extension.toUpperCase()
        v.fileName.typeface = MyFont.sourceSanPro
        v.fileSize.typeface = MyFont.sourceSanProExtraLight
        v.fileType.typeface = MyFont.sourceSanProExtraLight
        if (app.isDarkTheme){
            Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(R.drawable.ext_ic_song)).into(v.audioImage)
        }
        else {
            Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(R.drawable.ext_ic_song_dark)).into(v.audioImage)
            v.fileName.setTextColor(app.colorDark)
            v.fileSize.setTextColor(app.colorDark)
            v.fileType.setTextColor(app.colorDark)
            v.btnFileOption.setImageResource(R.drawable.ext_ic_more_preset_dark)
        }
        // Replaces the handler set in initListener, so on a bound row the option button opens the
        // playlist dialog instead of calling the section callbacks; the context must be a
        // MainActivity.
        v.btnFileOption.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                AddToPlaylistDialog(context, value).show((context as MainActivity).supportFragmentManager,"")
            }
        })
    }

    fun initListener() {
        v.setOnClickListener {
            listener(it) }
        v.fileName.setOnClickListener {
            listener(it) }
        v.audioImage.setOnClickListener {
            listener(it) }
        v.fileSize.setOnClickListener {
            listener(it) }
        v.linearLayoutMusicFile.setOnClickListener {
            listener(it) }
        v.btnFileOption.setOnClickListener {
            listener(it)
        }
        v.fileType.setOnClickListener {
            listener(it)
        }
    }
}
