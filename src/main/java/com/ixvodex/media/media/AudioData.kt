package com.ixvodex.media.media

/** A song from MediaStore. */
class AudioData : MediaData() {
    /** Path of the album art; the string "null" when there is none. */
    var albumArt: String? = null
    var artist: String? = null
    var album: String? = null
}
