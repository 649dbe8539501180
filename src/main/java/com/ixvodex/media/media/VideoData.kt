package com.ixvodex.media.media

/** A video from MediaStore. */
class VideoData : MediaData()
