package com.ixvodex.media.setting.model;

import androidx.room.Dao;

/** Named by AppDatabase; nothing queries the Favorite table. */
@Dao
public interface FavoriteDao {
}
