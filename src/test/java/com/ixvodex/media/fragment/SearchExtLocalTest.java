/*
 * Runs MainActivity with the playback service bound in-process and a small music library loaded,
 * opens local search on the home screen, and types queries through onChangedSearch. Results are
 * read from the SearchExtLocal child of ListFile, and what they contain depends on ListFile's
 * current page: songs, YouTube history or playlists. Plays collects play events posted on
 * EventBus, so the queue and position a tap produces can be checked. AsyncTasks run inline on the
 * calling thread, so loading finishes before the assertions.
 */
package com.ixvodex.media.fragment;

import static com.ixvodex.media.YoutubeTestKit.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.PlaybackTestBase;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.ListAudioViewTest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

/** Local search on the home screen: MainActivity shows SearchExtLocal for the current page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SearchExtLocalTest extends PlaybackTestBase {
    /**
     * Keeps only events whose action is action_play_normal; it is registered in setUp and
     * unregistered in tearDown so it never sees events from other tests.
     */
    public static class Plays {
        final ArrayList<EventBusEvent> events = new ArrayList<>();

        @Subscribe
        public void on(EventBusEvent event) {
            if (event.getAction().equals("action_play_normal")) events.add(event);
        }
    }

    private final Plays plays = new Plays();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListFile listFile;

    @Before
    public void setUp() {
        // Makes every AsyncTask run synchronously on the thread that starts it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Without this permission granted, the library would not be read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Binding to MediaPlaybackService returns this test's service binder, so the activity
        // drives the same service the base class holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), playbackService.onBind(null));
        ListAudioViewTest.loadLibrary();
        // Empties the static playlist cache and its DAO so playlists are loaded again from this
        // test's database rather than carried over from an earlier test.
        Playlist.all.clear();
        Playlist.dao = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        listFile = (ListFile) activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_flListFile);
        EventBus.getDefault().register(plays);
        // Opens the search before every test; deletedSongLeavesTheHomePages closes it again with
        // false.
        activity.onClickSearch(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(plays);
    }

    private RecyclerView results() {
        for (Fragment f : listFile.getChildFragmentManager().getFragments()) {
            if (f instanceof SearchExtLocal) {
                // Idles first so pending filtering and adapter updates have reached the list.
                shadowOf(Looper.getMainLooper()).idle();
                return f.getView().findViewById(R.id.rcView);
            }
        }
        // Reached only when no SearchExtLocal is among ListFile's children.
        throw new AssertionError("no local search");
    }

    private static String text(RecyclerView rc, int position, int id) {
        // Throws when the row at that position has no bound view holder.
        return ((TextView) rc.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void findsSongsPlaylistsAndYoutubeHistoryIgnoringAccentsAndCase() throws Exception {
        // Upper case without accents still finds the accented file name, so matching ignores both
        // case and diacritics.
        activity.onChangedSearch("CAFE OLE");
        assertEquals(1, results().getAdapter().getItemCount());
        assertEquals("Café Olé.mp3", text(results(), 0, R.id.list_audio_file_library_item_tvTitle));

        Playlist.addPlaylist("Été Rock", false);
        // On page 2 the same search box matches playlist names, again ignoring accents.
        listFile.setCurrentItem(2);
        activity.onChangedSearch("ete");
        assertEquals(1, results().getAdapter().getItemCount());
        assertEquals("Été Rock", text(results(), 0, R.id.list_audio_file_library_item_tvTitle));

        PlaylistYoutube history = new PlaylistYoutube();
        history.getSearch().add(new ResultYoutubeV3.Search("a1", "Lïve Concert", "", "", "3:00"));
        history.getSearch().add(new ResultYoutubeV3.Search("b2", "Studio", "", "", "2:00"));
        File file = new File(activity.getFilesDir(), "youtube/history.txt");
        file.getParentFile().mkdirs();
        // Written as JSON to files/youtube/history.txt; of the two entries only the one titled
        // with an accented "i" matches "LIVE".
        BaseUtil.writeTxtFile(file, new Gson().toJson(history));
        listFile.setCurrentItem(1);
        activity.onChangedSearch("LIVE");
        assertEquals(1, results().getAdapter().getItemCount());
    }

    /** The favourites open from a playlist result as "$$$"; a song tapped there plays the favourites from it. */
    @Test
    public void favouriteSongTappedFromSearchPlaysTheFavourites() {
        // Gives the playlist with id -1 two song ids, 2 and then 1, in that stored order.
        for (Playlist playlist : Playlist.getInstance(null, activity, false)) {
            if (playlist.getId() == -1) {
                playlist.songs = "2,1";
            }
        }
        listFile.setCurrentItem(2);
        activity.onChangedSearch("favour");
        RecyclerView rc = results();
        for (int i = 0; i < rc.getAdapter().getItemCount(); i++) {
            // The artist line begins with the song count, so "2 " picks out the playlist just
            // filled.
            if (text(rc, i, R.id.list_audio_file_library_item_tvArtist).startsWith("2 ")) {
                rc.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListMusicFragment songs = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ListMusicFragment) songs = (ListMusicFragment) f;
        }
        // The ListAudioView's inner view is the RecyclerView holding the song rows.
        RecyclerView songRows = (RecyclerView) ((com.ixvodex.media.view.ListAudioView) songs.getView()).getView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("beta.mp3", text(songRows, 2, R.id.fileName));
        songRows.findViewHolderForAdapterPosition(2).itemView.performClick();

        // Exactly one play event, carrying the favourites' ids in stored order and position 1, so
        // the queue is the favourites and not the whole library.
        assertEquals(1, plays.events.size());
        assertArrayEquals(new long[]{2, 1}, plays.events.get(0).getList());
        assertEquals(1, plays.events.get(0).getPosition());
    }

    /** Searches the song and opens its popup. */
    private View popup(String song) {
        activity.onChangedSearch(song);
        results().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /** With song 13 a favourite, song 1 is not one: its heart is empty and a tap loves it. */
    @Test
    public void favouritesMatchWholeIds() throws Exception {
        // Song 13 becomes the only favourite; the update runs on its own thread and get() waits,
        // so the write is finished before the popup opens.
        Playlist favourites = Playlist.find(activity, "$$$");
        favourites.songs = "13";
        Executors.newSingleThreadExecutor().submit(() -> activity.getAppDatabase().playlistDao().update(favourites)).get();
        // A check that found "1" inside "13" as text would show the heart full; matching whole ids
        // leaves it empty.
        View popup = popup("beta");
        ImageView love = popup.findViewById(R.id.ivLove);
        // The icon is set asynchronously, so the test polls until it has a drawable.
        waitFor(() -> love.getDrawable() != null);
        assertEquals(R.drawable.ic_favorite_border_black_48dp, shadowOf(love.getDrawable()).getCreatedFromResId());
        popup.findViewById(R.id.lnMoveToFav).performClick();
        // Tapping the heart adds the song and shows the confirmation toast.
        waitFor(() -> app.getString(R.string.list_audio_library_popup_love_msg).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Delete reads the library again and, once the search closes, the home pages are rebuilt without the song. */
    @Test
    public void deletedSongLeavesTheHomePages() {
        popup("beta").findViewById(R.id.lnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reloaded library holds three songs.
        assertEquals(3, DataHolder.Companion.getInstance().getListMusicAllSorted().size());
        activity.onClickSearch(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because the home fragment is rebuilt once the search closes.
        ListFile home = (ListFile) controller.get().getSupportFragmentManager().findFragmentById(R.id.activity_main_flListFile);
        // The first page's file map has no "B" key left, the group that held beta.
        assertFalse(((ViewPagerListItemAdapter) ((ViewPager) home.getView().findViewById(R.id.fragment_list_file_vp)).getAdapter())
                .getListView().get(0).getListFiles().containsKey("B"));
    }
}
