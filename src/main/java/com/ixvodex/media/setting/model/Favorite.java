package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Table named by AppDatabase that nothing reads or writes: favourites live in the playlist with id
 * -1 (local songs) and -2 (YouTube videos).
 */
@Entity
public class Favorite {
    @PrimaryKey(autoGenerate = true)
    public long id;
}
