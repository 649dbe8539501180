/*
 * Room access to Playlist rows: getAll reads them in id order, getSongs reads only one row's songs
 * column, and insert and update write a whole row, insert returning the new row id.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PlaylistDao {
    @Query("SELECT * FROM Playlist ORDER BY id")
    List<Playlist> getAll();

    @Query("SELECT songs FROM Playlist WHERE id = :id")
    String getSongs(long id);

    /** The song ids of the favourites playlist, joined by commas. */
    default String getListFavorite() {
        return getSongs(Playlist.FAVORITE_ID);
    }

    @Insert
    long insert(Playlist playlist);

    @Update
    void update(Playlist playlist);
}
