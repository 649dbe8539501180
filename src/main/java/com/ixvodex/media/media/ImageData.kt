package com.ixvodex.media.media

/** An image from MediaStore. */
class ImageData : MediaData()
