/*
 * Checks that Setting, EqSetting and Playlist keep their changes in the Room database across a
 * simulated restart. It also checks first-run defaults, the two favourites lists, YouTube items
 * kept in playlist files, and the preset the equaliser screen shows. These classes keep loaded
 * state in static fields, which forgetLoaded clears, so each setUp and reopen loads again from the
 * database. Db.call with an empty task is run before each close, and Db.call's return value is
 * used to read a dao result.
 */
package com.ixvodex.media.setting.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.fragment.EQConfigFragment;
import com.ixvodex.media.models.ResultYoutubeV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SettingModelTest {
    /**
     * A fresh application is taken for each test instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppDatabase db;

    /** What a new process sees: nothing loaded yet. */
    private static void forgetLoaded() {
        // After these are cleared, getInstance(null) finds nothing loaded, as the first test
        // checks.
        Setting.instance = null;
        EqSetting.list.clear();
        EqSetting.dao = null;
        Playlist.all.clear();
        Playlist.dao = null;
    }

    /** Waits for the queued writes, then opens the database as a restarted app would. */
    private void reopen() {
        Db.call(() -> null);
        db.close();
        forgetLoaded();
        // The same name opens the same database file the earlier writes went to.
        db = Room.databaseBuilder(app, AppDatabase.class, "database").build();
    }

    @Before
    public void setUp() {
        // Clears statics left by an earlier test before loading.
        forgetLoaded();
        db = Room.databaseBuilder(app, AppDatabase.class, "database").build();
    }

    @After
    public void tearDown() {
        Db.call(() -> null);
        db.close();
        forgetLoaded();
    }

    @Test
    public void settingChangedBySetterIsReadAfterReopen() {
        // The first call loads with the dao; the second, with null, changes that same loaded
        // instance.
        Setting.getInstance(db.settingDao()).setRepeatMode(2);
        Setting.getInstance(null).setBassGain(-4);
        reopen();
        // Nothing is loaded right after reopen, which shows the values checked below come from the
        // database.
        assertEquals(null, Setting.getInstance(null));
        Setting setting = Setting.getInstance(db.settingDao());
        assertEquals(2, setting.repeatMode);
        assertEquals(-4, setting.bassGain);
    }

    @Test
    public void newEqPresetAndPlaylistSurviveReopen() {
        // The number of existing presets is the index the new preset takes.
        int presets = EqSetting.getInstance(db.eqSettingDao()).size();
        // As EqSelectActivity adds a preset, off the main thread.
        Db.call(() -> {
            // The value insert returns is passed to addEqInstance with the dao.
            EqSetting.addEqInstance(db.eqSettingDao(), db.eqSettingDao().insert(new EqSetting("Mine")));
            return null;
        });
        // A change made after the insert must also reach the database.
        EqSetting.getInstance(null).get(presets).setEq1k(7);
        Playlist.getInstance(db.playlistDao(), app);
        Playlist.addPlaylist("Road", false).append(42);
        reopen();

        EqSetting mine = EqSetting.getInstance(db.eqSettingDao()).get(presets);
        assertEquals("Mine", mine.name);
        assertEquals(7.0, mine.eq1k, 0);
        // Index 1 because index 0 of the local list is the favourite.
        Playlist road = Playlist.getInstance(db.playlistDao(), app, false).get(1);
        assertEquals("Road", road.name);
        // Song ids are stored as text, so appending 42 gives "42".
        assertEquals("42", road.songs);
    }

    @Test
    public void firstRunHasNamedPresetsAndBothFavourites() {
        assertEquals("Normal", EqSetting.getInstance(db.eqSettingDao()).get(0).name);
        // On first run the stored preset is the first preset's id.
        assertEquals(EqSetting.getInstance(null).get(0).id, Setting.getInstance(db.settingDao()).eqPreset);
        String favourite = app.getString(R.string.playlist_name_favorite);
        // false selects the local list and true the YouTube list; the form without the flag
        // returns both favourites, hence size 2.
        Playlist local = Playlist.getInstance(db.playlistDao(), app, false).get(0);
        assertEquals(Playlist.FAVORITE_ID, local.getId());
        assertEquals(favourite, local.getName());
        assertEquals(favourite, Playlist.getInstance(null, app, true).get(0).getName());
        assertEquals(2, Playlist.getInstance(null, app).size());
    }

    @Test
    public void favouriteFoundByNameIsTheRowGetListFavoriteReads() {
        // SearchExtLocal adds to the playlist named playlist_name_favorite and reads membership
        // back through PlaylistDao.getListFavorite.
        for (Playlist p : Playlist.getInstance(db.playlistDao(), app, false))
            if (p.getName().equals(app.getString(R.string.playlist_name_favorite))) p.append(12);
        // The id appended to the favourite found by name is what getListFavorite returns.
        assertEquals("12", Db.call(() -> db.playlistDao().getListFavorite()));
    }

    @Test
    public void youtubeItemsAndFavouritesAreKeptInPlaylistFiles() {
        ResultYoutubeV3.Search video = new ResultYoutubeV3.Search("v1", "Song", "t.jpg", "d.jpg", "3:01");
        Playlist.getInstance(db.playlistDao(), app);
        // true makes it a YouTube playlist, whose items are stored in files.
        Playlist list = Playlist.addPlaylist("Clips", true);
        list.addYoutubeItems(app, video);
        assertEquals("v1", list.getAllYoutubeItems(app).get(0).getVideo_id());
        assertEquals("t.jpg", list.getThumbnailYoutube(app));
        list.removeAllItems(app);
        assertEquals(0, list.getSizeYoutube(app));

        assertFalse(Playlist.checkYoutubeFavorite(app, video));
        // The YouTube favourites list at index 0 holds the added video.
        Playlist.addYoutubeFavorite(app, video);
        assertTrue(Playlist.checkYoutubeFavorite(app, video));
        Playlist youtubeFavourites = Playlist.getInstance(null, app, true).get(0);
        assertEquals(1, youtubeFavourites.getSizeYoutube(app));
        Playlist.removeYoutubeFavorite(app, video);
        assertFalse(Playlist.checkYoutubeFavorite(app, video));
    }

    @Test
    public void eqScreenShowsAndKeepsTheStoredPresetId() {
        // The preset at index 6 is stored, so the spinner must select position 6.
        long jazz = EqSetting.getInstance(db.eqSettingDao()).get(6).id;
        Setting.getInstance(db.settingDao()).eqPreset = jazz;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        EQConfigFragment fragment = new EQConfigFragment();
        // commitNow attaches the fragment at once; the idle after it runs any work the fragment
        // posts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ((Spinner) fragment.getView().findViewById(R.id.preset)).getSelectedItemPosition());
        // Showing the screen must leave the stored preset id as it was.
        assertEquals(jazz, Setting.getInstance(null).eqPreset);
    }
}
