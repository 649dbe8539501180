package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An equaliser preset: seven band gains from -10 to 10. The presets form one list shared by the
 * whole process; band setters save the preset off the calling thread.
 */
@Entity
public class EqSetting {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public double eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k;

    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Folk",
            "Heavy Metal", "Hip Hop", "Jazz", "Pop", "Rock"};
    private static final double[][] PRESET_BANDS = {
            {0, 0, 0, 0, 0, 0, 0}, {5, 3, -2, 4, 4, 5, 5}, {6, 0, 2, 4, 1, 0, 4},
            {3, 0, 0, 2, -1, 0, 1}, {4, 1, 9, 3, 0, 2, 4}, {5, 3, 0, 1, -1, 1, 3},
            {4, 2, -2, 2, -2, 2, 5}, {-1, 2, 5, 1, -2, -1, -2}, {5, 3, -1, -1, 0, 3, 5}};

    static final ArrayList<EqSetting> list = new ArrayList<>();
    static EqSettingDao dao;

    public EqSetting() {
    }

    /** A new preset with flat bands. */
    @Ignore
    public EqSetting(String name) {
        this.name = name;
    }

    /**
     * Always the same list object. A dao loads it once (a first run stores the named presets);
     * before that it is empty.
     */
    public static synchronized ArrayList<EqSetting> getInstance(final EqSettingDao eqSettingDao) {
        if (dao == null && eqSettingDao != null) {
            list.addAll(Db.call(() -> {
                if (eqSettingDao.getAll().isEmpty()) {
                    for (int i = 0; i < PRESET_NAMES.length; i++) {
                        EqSetting preset = new EqSetting(PRESET_NAMES[i]);
                        double[] bands = PRESET_BANDS[i];
                        preset.eq60 = bands[0]; preset.eq150 = bands[1]; preset.eq400 = bands[2]; preset.eq1k = bands[3];
                        preset.eq3k = bands[4]; preset.eq8k = bands[5]; preset.eq16k = bands[6];
                        eqSettingDao.insert(preset);
                    }
                }
                return eqSettingDao.getAll();
            }));
            dao = eqSettingDao;
        }
        return list;
    }

    /** Appends the stored preset newId to the shared list. Runs its query on the calling thread. */
    public static void addEqInstance(EqSettingDao eqSettingDao, long newId) {
        EqSetting added = eqSettingDao.get(newId);
        synchronized (EqSetting.class) {
            list.add(added);
        }
    }

    private void save() {
        Db.run(() -> dao.update(this));
    }

    public void setEq60(double v) { eq60 = v; save(); }

    public void setEq150(double v) { eq150 = v; save(); }

    public void setEq400(double v) { eq400 = v; save(); }

    public void setEq1k(double v) { eq1k = v; save(); }

    public void setEq3k(double v) { eq3k = v; save(); }

    public void setEq8k(double v) { eq8k = v; save(); }

    public void setEq16k(double v) { eq16k = v; save(); }
}
