package com.ixvodex.media.setting.model

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.converter.mp3player.videotomp3.R
import com.google.gson.Gson
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.models.PlaylistYoutube
import com.ixvodex.media.models.ResultYoutubeV3
import com.ixvodex.media.setting.DataHolder
import java.io.File

/**
 * A playlist. A local one keeps its song ids in [songs]; a YouTube one keeps its videos as
 * PlaylistYoutube JSON in files/youtube/playlist/<id>.txt. Changes are saved off the calling thread.
 */
@Entity
class Playlist {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Long = 0
    @JvmField var name: String = ""
    /** Song ids joined by commas, in play order. */
    @JvmField var songs: String = ""
    @JvmField var youtube: Boolean = false

    fun getId(): Long = id

    fun getName(): String = name

    /** ArrayAdapter rows show the name. */
    override fun toString(): String = name

    fun isYoutubePlaylist(): Boolean = youtube

    private fun songIds(): MutableList<Long> = songs.split(",").filter { it.isNotEmpty() }.mapTo(ArrayList()) { it.toLong() }

    private fun save() = Db.run { dao!!.update(this) }

    fun append(audioId: Long) {
        songs = (songIds() + audioId).joinToString(",")
        save()
    }

    fun remove(audioId: Long) {
        songs = songIds().also { it.remove(audioId) }.joinToString(",")
        save()
    }

    /** The songs found in the library, in playlist order. */
    fun listAudioData(): ArrayList<AudioData> {
        val library = DataHolder.instance.listMusicAllSorted.associateBy { it.id }
        return songIds().mapNotNullTo(ArrayList()) { library[it] }
    }

    /** Art of the first song that has some, or null. */
    fun getAlbumArt(): String? = listAudioData().map { it.albumArt }.firstOrNull { it != "null" }

    fun getAllYoutubeItems(ctx: Context): ArrayList<ResultYoutubeV3.Search> = readItems(ctx, id).search

    fun removeAllItems(ctx: Context) = writeItems(ctx, id, PlaylistYoutube())

    fun addYoutubeItems(ctx: Context, item: ResultYoutubeV3.Search) =
        writeItems(ctx, id, readItems(ctx, id).apply { search.add(item) })

    fun getThumbnailYoutube(ctx: Context): String? = getAllYoutubeItems(ctx).firstOrNull()?.thumbnail

    fun getSizeYoutube(ctx: Context): Int = getAllYoutubeItems(ctx).size

    companion object {
        /** The favourites of local songs; lists show it by this id. */
        const val FAVORITE_ID = -1L
        /** The favourites of YouTube videos. */
        const val YOUTUBE_FAVORITE_ID = -2L

        @JvmField internal val all = ArrayList<Playlist>()
        @JvmField internal var dao: PlaylistDao? = null

        /**
         * A dao loads the playlists once (a first run creates both favourites, named
         * playlist_name_favorite); later calls, and calls with null, use what was loaded.
         * [youtube] true gives the YouTube playlists, false the local ones, null (2 arguments) all.
         */
        @JvmStatic
        @JvmOverloads
        @Synchronized
        fun getInstance(dao: PlaylistDao?, ctx: Context, youtube: Boolean? = null): ArrayList<Playlist> {
            if (this.dao == null && dao != null) {
                val favorite = ctx.getString(R.string.playlist_name_favorite)
                all.addAll(Db.call {
                    if (dao.getAll().isEmpty()) {
                        dao.insert(Playlist().apply { id = FAVORITE_ID; name = favorite })
                        dao.insert(Playlist().apply { id = YOUTUBE_FAVORITE_ID; name = favorite; this.youtube = true })
                    }
                    dao.getAll()
                })
                this.dao = dao
            }
            return all.filterTo(ArrayList()) { youtube == null || it.youtube == youtube }
        }

        /** The loaded playlist that a group name stands for: its id, or "$$$" for the favourites. */
        @JvmStatic
        fun find(ctx: Context, name: String): Playlist? {
            val id = if (name == "$$$") FAVORITE_ID else name.toLongOrNull()
            return getInstance(null, ctx).firstOrNull { it.id == id }
        }

        /** Stores a new empty playlist and adds it to the loaded ones. */
        @JvmStatic
        @Synchronized
        fun addPlaylist(name: String, youtube: Boolean): Playlist {
            val playlist = Playlist().apply { this.name = name; this.youtube = youtube }
            playlist.id = Db.call { dao!!.insert(playlist) }
            all.add(playlist)
            return playlist
        }

        private fun file(ctx: Context, id: Long) = File(ctx.filesDir, "youtube/playlist/$id.txt")

        private fun readItems(ctx: Context, id: Long): PlaylistYoutube = file(ctx, id).let {
            if (it.exists()) Gson().fromJson(it.readText(), PlaylistYoutube::class.java) else PlaylistYoutube()
        }

        private fun writeItems(ctx: Context, id: Long, items: PlaylistYoutube) =
            file(ctx, id).apply { parentFile!!.mkdirs() }.writeText(Gson().toJson(items))

        @JvmStatic
        fun checkYoutubeFavorite(ctx: Context, item: ResultYoutubeV3.Search): Boolean =
            readItems(ctx, YOUTUBE_FAVORITE_ID).search.any { it.video_id == item.video_id }

        @JvmStatic
        fun addYoutubeFavorite(ctx: Context, item: ResultYoutubeV3.Search) =
            writeItems(ctx, YOUTUBE_FAVORITE_ID, readItems(ctx, YOUTUBE_FAVORITE_ID).apply { search.add(item) })

        @JvmStatic
        fun removeYoutubeFavorite(ctx: Context, item: ResultYoutubeV3.Search) =
            writeItems(ctx, YOUTUBE_FAVORITE_ID, readItems(ctx, YOUTUBE_FAVORITE_ID).apply { search.removeAll { it.video_id == item.video_id } })
    }
}
