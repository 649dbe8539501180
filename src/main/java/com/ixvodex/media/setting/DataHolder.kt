package com.ixvodex.media.setting

import android.content.Context
import android.provider.MediaStore
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.media.MediaData

/**
 * The music library read from MediaStore: all songs sorted by name, and the same songs grouped by
 * first letter of the name, album, artist and folder, with the art of each group.
 */
class DataHolder {
    var listMusicAllSorted = ArrayList<AudioData>()
        private set
    private var byName = HashMap<String, ArrayList<AudioData>>()
    private var byAlbum = HashMap<String, ArrayList<AudioData>>()
    private var byArtist = HashMap<String, ArrayList<AudioData>>()
    private var byFolder = HashMap<String, ArrayList<AudioData>>()
    /** Group key to the art path of its first song that has art; groups without art are absent. */
    var folderArtByAlbum: Map<String, String?> = HashMap()
        private set
    var folderArtByArtist: Map<String, String?> = HashMap()
        private set
    var folderArtByFolder: Map<String, String?> = HashMap()
        private set

    /** Key: the first letter of the name in upper case, "#" for any other first character. */
    fun getListMusicByName(): HashMap<String, ArrayList<AudioData>> = byName

    fun getListMusicByAlbum(): HashMap<String, ArrayList<AudioData>> = byAlbum

    fun getListMusicByArtist(): HashMap<String, ArrayList<AudioData>> = byArtist

    /** Key: the absolute path of the song's folder. */
    fun getListMusicByFolder(): HashMap<String, ArrayList<AudioData>> = byFolder

    /** Reads the music files of MediaStore again and replaces the lists and groups. */
    fun loadMusic(context: Context) {
        val arts = HashMap<Long, String>()
        context.contentResolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART), null, null, null)?.use {
            while (it.moveToNext()) it.getString(1)?.let { art -> arts[it.getLong(0)] = art }
        }
        val list = ArrayList<AudioData>()
        context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.IS_MUSIC + " != ?", arrayOf("0"), null)?.use {
            while (it.moveToNext()) list.add(AudioData().apply {
                id = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media._ID))
                data = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA))
                displayName = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME))
                size = it.getInt(it.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE))
                dateAdd = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED))
                dateMod = it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED))
                album = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM))
                artist = it.getString(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST))
                albumArt = "" + arts[it.getLong(it.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID))]
            })
        }
        list.sortBy { it.displayName?.lowercase() }
        byName = group(list) {
            val first = it.displayName?.firstOrNull()?.uppercaseChar()
            if (first != null && first.isLetter()) first.toString() else "#"
        }
        byAlbum = group(list) { it.album ?: "" }
        byArtist = group(list) { it.artist ?: "" }
        byFolder = MediaData.groupAudioData(list)
        folderArtByAlbum = groupArt(byAlbum)
        folderArtByArtist = groupArt(byArtist)
        folderArtByFolder = groupArt(byFolder)
        listMusicAllSorted = list
    }

    private fun group(list: List<AudioData>, key: (AudioData) -> String) =
            HashMap<String, ArrayList<AudioData>>().also { groups -> list.forEach { groups.getOrPut(key(it)) { ArrayList() }.add(it) } }

    private fun groupArt(groups: HashMap<String, ArrayList<AudioData>>): Map<String, String?> =
            groups.mapValues { group -> group.value.map { it.albumArt }.firstOrNull { it != "null" } }
                    .filterValues { it != null }

    companion object {
        val instance = DataHolder()
    }
}
