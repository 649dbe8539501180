package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

import java.io.File
import java.util.Locale

class ListAudioFileHolder2(
    val context: Context, val v: View, val adapter: ListAudioFileAdapter2,
val folder: String
) : RecyclerView.ViewHolder(v) {

    lateinit var value: AudioData

    fun bind(value: AudioData) {
        this.value = value
        v.findViewById<TextView>(R.id.fileName).text = if (value.displayName!="") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = FileUtility.convertFileSize(value.size)
        v.findViewById<TextView>(R.id.fileType).text = File(value.data).extension.uppercase(Locale.getDefault())

        // "$$$" marks the favorites list, whose items show a star instead of a delete button
        if (folder == "$$$"){
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_star)
        }else{
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_delete)
        }
        if (value.albumArt!="null") {
            v.findViewById<ImageView>(R.id.audioImage)
                .setImageBitmap(context.getImageBitmap(value.albumArt!!))
        }
        else {
            when(File(value.data).extension.uppercase(Locale.getDefault())){
                "AAC"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_aac_orange)
                "MP3"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_mp3_orange)
                "MP4"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_mp4_orange)
                "WAV"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_wav_orange)
                "WMA"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_wma_orange)
                "FLAC"-> v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_flac_orange)
                else ->{v.findViewById<ImageView>(R.id.audioImage)
                    .setImageViewDrawable(R.drawable.ic_music_file_orange)}
            }

        }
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
        adapter.onItemClickListener.forEach {
            it.invoke(view, value)
        }
    }

    init {
        initListener()
    }
}
