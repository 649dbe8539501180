/*
 * Declares a version 1 Room database over four entity tables, with one abstract DAO accessor per
 * table that Room implements.
 */
package com.ixvodex.media.setting.model

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [Favorite::class, EqSetting::class, Setting::class, Playlist::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun favoriteDao(): FavoriteDao
    abstract fun eqSettingDao(): EqSettingDao
    abstract fun settingDao(): SettingDao
    abstract fun playlistDao(): PlaylistDao
}
