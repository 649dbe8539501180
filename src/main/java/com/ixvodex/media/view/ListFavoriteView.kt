package com.ixvodex.media.view

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room

import com.converter.mp3player.videotomp3.R
import com.ixvodex.media.activity.RequestDrawPermission
import com.ixvodex.media.adapter.YoutubeSearchAdapter
import com.ixvodex.media.adapter.YoutubeSearchAdapterListener
import com.ixvodex.media.app.App
import com.ixvodex.media.fragment.ListAudioFileAdapterPlaylist
import com.ixvodex.media.models.ResultYoutubeV3
import com.ixvodex.media.service.OverlayServiceYoutube
import com.ixvodex.media.setting.model.AppDatabase
import com.ixvodex.media.setting.model.Playlist

/**
 * The playlists page: a tile per playlist, local and YouTube, favourites included, and a last tile
 * that opens the new-playlist panel. A tapped playlist opens in place (currentState 1) with its
 * songs or videos in order and an Add button that asks the listener for more; onClickBack returns
 * to the tiles. A song tap reports (song, 0, playlist id in decimal, or "$$$" for the favourites).
 * setSelect("") shows the open playlist or the tiles again, read afresh.
 */
class ListFavoriteView(context: Context, val listener: ListFavoriteViewListener) : FolderView(context) {

    private val dao = Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "database").build().playlistDao()
    private val rcView: RecyclerView
    private val header: View
    private val tvTitle: TextView
    private val tvAdd: TextView
    private var popupWindow: PopupWindow? = null
    private var playlist: Playlist? = null

    init {
        view = inflate(context, R.layout.view_favorite, null)
        addView(view, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        rcView = view.findViewById(R.id.view_favorite_rcView)
        header = view.findViewById(R.id.view_favorite_header)
        tvTitle = view.findViewById(R.id.view_favorite_tvTitle)
        tvAdd = view.findViewById(R.id.view_favorite_tvAdd)
        val app = context.applicationContext as App
        if (!app.isDarkTheme) tvTitle.setTextColor(app.colorDark)
        view.findViewById<View>(R.id.view_favorite_ivBack).setOnClickListener { onClickBack() }
        tvAdd.setOnClickListener { playlist?.let { listener.onClickAddSong(it.id, it.isYoutubePlaylist()) } }
        showPlaylists()
    }

    /** The tiles of every playlist; the last one opens the new-playlist panel. */
    private fun showPlaylists() {
        playlist = null
        currentState = 0
        currentFolder = null
        header.visibility = View.GONE
        val adapter = ListPlaylistAdapter(context, Playlist.getInstance(dao, context))
        adapter.onItemClickListener.add { _, item ->
            if (item == null) showAddPanel() else setSelect(folderOf(item))
        }
        rcView.layoutManager = GridLayoutManager(context, 3)
        rcView.adapter = adapter
    }

    /** Opens the playlist named by [folder] (its id, or "$$$"); "" shows what is shown again. */
    override fun setSelect(folder: String) {
        if (folder.isEmpty()) {
            if (currentState == 1 && currentFolder != null) setSelect(currentFolder!!) else showPlaylists()
            return
        }
        val item = Playlist.find(context, folder) ?: return
        playlist = item
        currentFolder = folder
        currentState = 1
        header.visibility = View.VISIBLE
        tvTitle.text = item.name
        tvAdd.setText(if (item.isYoutubePlaylist()) R.string.playlists_add_videos else R.string.playlists_add_songs)
        rcView.layoutManager = LinearLayoutManager(context)
        if (item.isYoutubePlaylist()) showVideos(item) else showSongs(item, folder)
    }

    private fun showSongs(item: Playlist, folder: String) {
        val adapter = ListAudioFileAdapterPlaylist(rcView, context, item.listAudioData())
        adapter.onItemClickListener.add { v, audio ->
            if (v.id == R.id.btnFileOption) {
                AddToPlaylistDialog(context, audio).show((context as FragmentActivity).supportFragmentManager, "")
            } else {
                onClickFileList.forEach { it.onClick(audio, 0, folder) }
            }
        }
        rcView.adapter = adapter
    }

    /** A tap plays the playlist's videos from that one in the floating player; the side button removes one. */
    private fun showVideos(item: Playlist) {
        val videos = item.getAllYoutubeItems(context)
        lateinit var adapter: YoutubeSearchAdapter
        adapter = YoutubeSearchAdapter(context, videos, object : YoutubeSearchAdapterListener {
            override fun onClick(position: Int) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    context.startActivity(Intent(context, RequestDrawPermission::class.java))
                    return
                }
                (context.applicationContext as App).setupYoutubeList(videos, position)
                context.startService(Intent(context, OverlayServiceYoutube::class.java))
            }

            override fun onClickMore(position: Int) {
                val removed = videos.removeAt(position)
                if (item.id == Playlist.YOUTUBE_FAVORITE_ID) {
                    Playlist.removeYoutubeFavorite(context, removed)
                } else {
                    item.removeAllItems(context)
                    videos.forEach { item.addYoutubeItems(context, it) }
                }
                adapter.notifyDataSetChanged()
            }
        }, false)
        rcView.adapter = adapter
    }

    private fun folderOf(item: Playlist) = if (item.id == Playlist.FAVORITE_ID) "$$$" else item.id.toString()

    /** The new-playlist panel, full screen in a popup; the host dims the page while it is open. */
    private fun showAddPanel() {
        val panel = inflate(context, R.layout.view_favorite_add, null)
        val et = panel.findViewById<EditText>(R.id.favorite_view_rlAdd_et)
        val cbYoutube = panel.findViewById<CheckBox>(R.id.favorite_view_rlAdd_cbYoutube)
        val popup = PopupWindow(panel, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true)
        panel.setOnClickListener { popup.dismiss() }
        panel.findViewById<View>(R.id.favorite_view_rlAdd_tvCancel).setOnClickListener { popup.dismiss() }
        panel.findViewById<View>(R.id.favorite_view_rlAdd_tvOk).setOnClickListener {
            if (createPlaylist(et.text.toString(), cbYoutube.isChecked)) popup.dismiss()
        }
        popup.setOnDismissListener {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(et.windowToken, 0)
            popupWindow = null
            listener.onClosePopup()
        }
        popupWindow = popup
        popup.showAtLocation(this, Gravity.CENTER, 0, 0)
        et.requestFocus()
        listener.onOpenPopup()
    }

    /** An empty name is refused with a toast (false, the panel stays open). */
    private fun createPlaylist(name: String, youtube: Boolean): Boolean {
        if (name.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show()
            return false
        }
        Playlist.getInstance(dao, context)
        Playlist.addPlaylist(name, youtube)
        showPlaylists()
        return true
    }

    /** 1 when the new-playlist panel or an open playlist was closed, 0 when there was nothing to close. */
    override fun onClickBack(): Int {
        popupWindow?.let {
            it.dismiss()
            return 1
        }
        if (currentState == 0) return 0
        showPlaylists()
        return 1
    }
}
