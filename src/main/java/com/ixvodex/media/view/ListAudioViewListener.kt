package com.ixvodex.media.view

interface ListAudioViewListener {
    fun onOpenPopup()
    fun onClosePopup()
}
