/*
 * Builds a one-tap chooser for adding a song to a playlist. onCreateDialog opens the Room database
 * and gets the playlist objects through Playlist.getInstance. It then lists those objects in a
 * simple adapter. The tapped index picks the same object, which appends the song id before a toast
 * names the playlist and the dialog closes.
 */
package com.ixvodex.media.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.room.Room

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.Playlist

/**
 * The local playlists by name; picking one appends [audio] to it, says so and closes.
 */
class AddToPlaylistDialog(val ctx: Context, val audio: AudioData) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dao = Room.databaseBuilder(ctx.applicationContext, AppDatabase::class.java, "database").build().playlistDao()
        // The adapter shows this same list, so the index which from a tap always points at the
        // playlist whose row was tapped.
        val playlists = Playlist.getInstance(dao, ctx, false)
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.list_audio_library_popup_add_playlist)
            .setAdapter(ArrayAdapter(ctx, com.huyanh.base.R.layout.select_dialog_item_material, playlists)) { _, which ->
                val playlist = playlists[which]
                playlist.append(audio.id)
                Toast.makeText(ctx, ctx.getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + playlist.name, Toast.LENGTH_SHORT).show()
                dismiss()
            }
            .create()
    }
}
