/*
 * Room access to the single Setting row, which Setting.getInstance loads or creates and its
 * setters update.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface SettingDao {
    @Query("SELECT * FROM Setting LIMIT 1")
    Setting get();

    @Insert
    long insert(Setting setting);

    @Update
    void update(Setting setting);
}
