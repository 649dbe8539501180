package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The one row of player settings, shared by the whole process. Setters change the field and save
 * the whole row off the calling thread.
 */
@Entity
public class Setting {
    @PrimaryKey(autoGenerate = true)
    public long id;
    /** 0 none, 1 normal, 2 auto. */
    public int shuffleMode;
    /** 0 none, 1 current, 2 all. */
    public int repeatMode;
    public boolean eqEnable;
    /** Id of the selected EqSetting; 1 is the first preset made on the first run. */
    public long eqPreset = 1;
    public int bassRange;
    public int bassGain;
    public int trebleRange;
    public int trebleGain;
    public boolean alwaysScreenOn;
    public boolean pausePauseWhenHeadsetPlugOut = true;
    public long currentSong;

    static Setting instance;
    private static SettingDao dao;

    /**
     * A dao loads the row once (a first run creates it); later calls, and calls with null, return
     * what was loaded, or null before that.
     */
    public static synchronized Setting getInstance(final SettingDao settingDao) {
        if (instance == null && settingDao != null) {
            instance = Db.call(() -> {
                Setting setting = settingDao.get();
                if (setting == null) {
                    setting = new Setting();
                    setting.id = settingDao.insert(setting);
                }
                return setting;
            });
            dao = settingDao;
        }
        return instance;
    }

    private void save() {
        Db.run(() -> dao.update(this));
    }

    public void setEqEnable(boolean eqEnable) {
        this.eqEnable = eqEnable;
        save();
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        save();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }

    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        save();
    }

    public void setBassRange(int bassRange) {
        this.bassRange = bassRange;
        save();
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        save();
    }

    public void setTrebleRange(int trebleRange) {
        this.trebleRange = trebleRange;
        save();
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        save();
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        save();
    }

    public void setPausePauseWhenHeadsetPlugOut(boolean pause) {
        this.pausePauseWhenHeadsetPlugOut = pause;
        save();
    }

    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        save();
    }
}
