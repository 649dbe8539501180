package com.ixvodex.media.view

interface EqSettingListener {
    /** The user wants to pick another equaliser preset. */
    fun onClickSelectEq()
}
