package com.ixvodex.media.view

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.converter.mp3player.videotomp3.R
import com.huyanh.base.BaseApplication
import com.ixvodex.media.utils.MyFont
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import kotlinx.android.synthetic.main.music_item.view.*

import java.io.File
import java.util.Locale

/**
 * A music_item row of a group's songs; type and folder name the group the song was listed in.
 */
class ListAudioFileHolder(val context: Context, val v: View, val adapter: ListAudioFileAdapter,
                          val type: Int, val folder: String) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    init {
        setMusicItemClick(v) { view -> adapter.onItemClickListener.forEach { it(view, value) } }
    }

    fun bind(value: AudioData) {
        this.value = value
        bindMusicItem(context, v, value)
    }
}

/** Fills a music_item row as the library's rows are: title (or file name), artist, size/extension and art, in the theme's colours. */
fun bindMusicItem(context: Context, v: View, value: AudioData) {
    val app = context.applicationContext as BaseApplication
    v.fileName.text = if (value.displayName != "") value.displayName else File(value.data).name
    v.fileSize.text = value.artist
    v.fileType.text = FileUtility.convertFileSize(value.size) + "/" + File(value.data).extension.uppercase(Locale.getDefault())
    v.fileName.typeface = MyFont.sourceSanPro
    v.fileSize.typeface = MyFont.sourceSanProExtraLight
    v.fileType.typeface = MyFont.sourceSanProExtraLight
    val placeholder = if (app.isDarkTheme) R.drawable.ext_ic_song else R.drawable.ext_ic_song_dark
    Glide.with(context).load(value.albumArt).apply(RequestOptions().placeholder(placeholder)).into(v.audioImage)
    if (!app.isDarkTheme) {
        listOf(v.fileName, v.fileSize, v.fileType).forEach { it.setTextColor(app.colorDark) }
        v.btnFileOption.setImageResource(R.drawable.ext_ic_more_preset_dark)
    }
}

/** Sends a click on a music_item row, or on any of its parts, to the listener. */
fun setMusicItemClick(v: View, listener: (View) -> Unit) {
    listOf(v, v.fileName, v.fileSize, v.fileType, v.audioImage, v.btnFileOption, v.linearLayoutMusicFile)
        .forEach { it.setOnClickListener(listener) }
}
