package com.ixvodex.media.view

/** The host of ListFavoriteView: opens the add screens and dims behind the new-playlist panel. */
interface ListFavoriteViewListener {
    fun onClickAddSong(playlistId: Long, isYoutubeList: Boolean)
    fun onOpenPopup()
    fun onClosePopup()
}
