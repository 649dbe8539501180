/*
 * Shared setup for the playback tests. Before each test it registers three 15-minute songs with
 * ShadowMediaPlayer, installs the Songs provider under the MediaStore authority, loads the library
 * into DataHolder, opens a Room database and resets the shared Setting. It then creates
 * MediaPlaybackService and publishes its binder as MusicUtils.sService, with a create listener
 * catching the MediaPlayer it makes. After each test it clears sService and the listener.
 */
package com.ixvodex.media.service;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import androidx.room.Room;

import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Three 15-minute songs in MediaStore and the library, a created MediaPlaybackService bound as
 * MusicUtils.sService, and its MediaPlayer.
 */
public abstract class PlaybackTestBase {
    /**
     * Used as MediaStore _ID values and in the file names, so song 11 is /sdcard/Music/s11.mp3.
     */
    protected static final long[] IDS = {11, 12, 13};
    protected Application app;
    protected AppDatabase db;
    protected MediaPlaybackService playbackService;
    protected IMediaPlaybackService service;
    /**
     * Filled by the create listener; if more than one player is created, these hold the latest.
     */
    protected MediaPlayer player;
    protected ShadowMediaPlayer shadowPlayer;

    /** MediaStore with the songs IDS, all in one folder. */
    public static class Songs extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor songs = new MatrixCursor(new String[]{Audio.Media._ID, Audio.Media.DATA, Audio.Media.DISPLAY_NAME,
                    Audio.Media.SIZE, Audio.Media.DATE_ADDED, Audio.Media.DATE_MODIFIED, Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.ALBUM_ID});
            // Any other URI gets an empty cursor with the same columns.
            if (!uri.equals(Audio.Media.EXTERNAL_CONTENT_URI)) return songs;
            // Every row shares the folder, album, artist and album id 1; only id, path and name
            // differ.
            for (long id : IDS) songs.addRow(new Object[]{id, "/sdcard/Music/s" + id + ".mp3", "s" + id + ".mp3", 1000, 0, 0, "Album", "Ann", 1});
            return songs;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    protected static Uri uri(long id) {
        return ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, id);
    }

    /**
     * Built from the same content URI as uri(id), so it can be compared with the data source the
     * service gives the player.
     */
    protected DataSource source(long id) {
        return DataSource.toDataSource(app, uri(id));
    }

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        for (long id : IDS) {
            // 15 * 60_000 is 900,000 ms, the length the 16-minute idles in the tests run past; the
            // second argument is 0.
            ShadowMediaPlayer.addMediaInfo(source(id), new ShadowMediaPlayer.MediaInfo(15 * 60_000, 0));
        }
        // The provider must be in place before loadMusic reads it.
        Robolectric.setupContentProvider(Songs.class, MediaStore.AUTHORITY);
        DataHolder.Companion.getInstance().loadMusic(app);

        db = Room.databaseBuilder(app, AppDatabase.class, "database").build();
        // This first call with a dao loads the instance; later getInstance(null) calls in the
        // tests return it.
        Setting setting = Setting.getInstance(db.settingDao());
        // Stored values are reset so each test starts with shuffle, repeat, equaliser, bass and
        // treble off or zero and pause-on-unplug on.
        setting.shuffleMode = 0;
        setting.repeatMode = 0;
        setting.eqEnable = false;
        setting.pausePauseWhenHeadsetPlugOut = true;
        setting.bassRange = setting.bassGain = setting.trebleRange = setting.trebleGain = 0;
        EqSetting.getInstance(db.eqSettingDao());

        // Installed before the service is created so the player the service makes is captured.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
            player = mp;
            shadowPlayer = shadow;
        });
        playbackService = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Tests drive the service through the same interface the screens reach via MusicUtils.
        service = (IMediaPlaybackService) playbackService.onBind(null);
        MusicUtils.INSTANCE.setSService(service);
    }

    @After
    public void unbind() {
        // Cleared so no test sees a service left over from an earlier one.
        MusicUtils.INSTANCE.setSService(null);
        ShadowMediaPlayer.setCreateListener(null);
    }
}
