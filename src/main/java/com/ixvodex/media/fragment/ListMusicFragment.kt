package com.ixvodex.media.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.DataHolder
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.view.FolderView
import com.ixvodex.media.view.ListAudioView

/**
 * The songs of one group: type 0 a playlist (name is its id in decimal, or "$$$" for the
 * favourites entry, whose id is -1), 1 a folder, 2 an artist, 3 an album, 4 a key of the
 * all-songs map. A song tap reports (song, type, name) to every OnClickFile added.
 */
class ListMusicFragment : Fragment() {

    private val onClickFileList = ArrayList<FolderView.OnClickFile>()

    fun addOnClickFile(listener: FolderView.OnClickFile) {
        onClickFileList.add(listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val type = requireArguments().getInt(ARG_TYPE)
        val name = requireArguments().getString(ARG_NAME)!!
        val listAudioView = ListAudioView(requireContext())
        val dataHolder = DataHolder.instance
        var key = name
        val groups = when (type) {
            0 -> {
                val playlist = Playlist.find(requireContext(), name)
                // The section is headed by the playlist's name; taps still report the name given.
                key = playlist?.name ?: name
                hashMapOf(key to ArrayList(playlist?.listAudioData() ?: emptyList()))
            }
            1 -> dataHolder.getListMusicByFolder()
            2 -> dataHolder.getListMusicByArtist()
            3 -> dataHolder.getListMusicByAlbum()
            else -> dataHolder.getListMusicByName()
        }
        listAudioView.setFileList(groups, type)
        listAudioView.setSelect(key)
        listAudioView.addOnClickFile(object : FolderView.OnClickFile {
            override fun onClick(audioFile: AudioData, typeList: Int, folder: String) {
                onClickFileList.forEach { it.onClick(audioFile, type, name) }
            }
        })
        return listAudioView
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_NAME = "name"

        fun newInstance(type: Int, name: String): ListMusicFragment {
            val fragment = ListMusicFragment()
            fragment.arguments = Bundle().apply {
                putInt(ARG_TYPE, type)
                putString(ARG_NAME, name)
            }
            return fragment
        }
    }
}
