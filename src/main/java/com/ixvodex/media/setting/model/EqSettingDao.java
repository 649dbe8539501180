/*
 * Room queries for the stored equaliser presets; getAll orders them by id, and insert returns the
 * new row's id.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface EqSettingDao {
    @Query("SELECT * FROM EqSetting ORDER BY id")
    List<EqSetting> getAll();

    @Query("SELECT * FROM EqSetting WHERE id = :id")
    EqSetting get(long id);

    @Insert
    long insert(EqSetting eqSetting);

    @Update
    void update(EqSetting eqSetting);
}
