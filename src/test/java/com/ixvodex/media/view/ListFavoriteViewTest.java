/*
 * Robolectric tests that drive the main activity's playlist page end to end, from creating a
 * playlist through adding songs or videos, playing them, and reading them back after a restart. A
 * search server runs as a separate process for the whole class, and openHome points the app's host
 * list at it. Playlist.all and Playlist.dao are static, so openHome and closeHome both clear them;
 * otherwise playlists and the database handle from one test would leak into the next. openHome
 * must run before any helper, because the helpers find their views through the page field that it
 * sets last. restart() chains closeHome, the base class's startService and openHome in that order.
 */
package com.ixvodex.media.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.AddSongActivity;
import com.ixvodex.media.activity.AddVideoToPlaylist;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.fragment.ListAudioFileAdapterPlaylist;
import com.ixvodex.media.fragment.ViewPagerListItemAdapter;
import com.ixvodex.media.manager.YoutubeParseTest;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.service.PlaybackTestBase;
import com.ixvodex.media.setting.model.Playlist;

import com.ixvodex.media.YoutubeTestKit;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The playlists page of the home screen with AddSongActivity, the add-to-playlist dialog, the love
 * toggle of local search and AddVideoToPlaylist searching through the search stand-in; a restart
 * forgets everything loaded and reads the database again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ListFavoriteViewTest extends PlaybackTestBase {
    /**
     * Shared by every test in the class: the server is started once in startServer on a free port
     * and destroyed in stopServer.
     */
    private static Process server;
    private static int port;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListFavoriteView page;

    @BeforeClass
    public static void startServer() throws Exception {
        port = YoutubeTestKit.freePort();
        server = YoutubeTestKit.startSearchServer(port);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Before
    public void openHome() {
        // Makes AsyncTasks run at once on the calling thread, so background loads started by the
        // activity finish before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ((App) app).baseConfig.getList_host().clear();
        ((App) app).baseConfig.getList_host().add("http://localhost:" + port);
        // Clearing these static caches forces the page to read the database again instead of
        // reusing playlists built by an earlier test.
        Playlist.all.clear();
        Playlist.dao = null;
        // Grants the storage permission so that code checking it does not stop before it lists
        // local files.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Any bindService call for MediaPlaybackService receives the binder of the base class's
        // playbackService, so playback driven by the UI reaches the service the assertions
        // inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), playbackService.onBind(null));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Selects page 2 of the home pager, then advances the main looper by 1000 ms so posted and
        // delayed work runs before the page is looked up.
        activity.onSelect(2);
        idle(1000);
        // The playlists page is index 2 of the list views held by the pager's adapter.
        page = (ListFavoriteView) ((ViewPagerListItemAdapter) ((ViewPager) activity.findViewById(R.id.fragment_list_file_vp)).getAdapter()).getListView().get(2);
    }

    @After
    public void closeHome() {
        controller.pause().stop().destroy();
        Playlist.all.clear();
        Playlist.dao = null;
    }

    /** A new process: nothing loaded, the library and the database read again. */
    private void restart() {
        closeHome();
        startService();
        openHome();
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 100 times, each round sleeping 50 ms of real time for other threads and the
        // server, then running 100 ms of looper time; the last call is asserted, so a condition
        // never met fails after about 5 s real and 10 s looper time.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            idle(100);
        }
        assertTrue(condition.call());
    }

    private static RecyclerView laidOut(RecyclerView rc) {
        // Forces an exact 480 by 1600 measure and layout so the RecyclerView binds holders without
        // being drawn; without it findViewHolderForAdapterPosition finds nothing.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 480, 1600);
        return rc;
    }

    private static View row(RecyclerView rc, int position) {
        // A position outside the laid-out 1600 px has no holder, so itemView throws
        // NullPointerException.
        return laidOut(rc).findViewHolderForAdapterPosition(position).itemView;
    }

    private RecyclerView pageList() {
        return page.findViewById(R.id.view_favorite_rcView);
    }

    /** Taps the playlist's tile. */
    private void open(String name) {
        // The cast holds only while the grid of playlists is shown, not while a playlist is open;
        // an unknown name throws AssertionError.
        ArrayList<Playlist> tiles = ((ListPlaylistAdapter) pageList().getAdapter()).getListData();
        for (int i = 0; i < tiles.size(); i++) {
            if (tiles.get(i).name.equals(name)) {
                row(pageList(), i).performClick();
                return;
            }
        }
        throw new AssertionError("no playlist " + name);
    }

    private long[] openSongs() {
        // Works only while a song playlist is open, when the same RecyclerView holds a
        // ListAudioFileAdapterPlaylist; the ids come back in display order.
        ArrayList<AudioData> songs = ((ListAudioFileAdapterPlaylist) pageList().getAdapter()).getListData();
        long[] ids = new long[songs.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = songs.get(i).getId();
        return ids;
    }

    /** Taps the new-playlist tile, names it and taps OK; returns the panel's popup. */
    private PopupWindow create(String name, boolean youtube) {
        RecyclerView rc = pageList();
        // The last row of the grid is the new-playlist tile.
        row(rc, rc.getAdapter().getItemCount() - 1).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View panel = popup.getContentView();
        ((EditText) panel.findViewById(R.id.favorite_view_rlAdd_et)).setText(name);
        // The YouTube box is always clicked once and, for a local playlist, clicked again; two
        // clicks return it to its starting state, so this assumes it starts unchecked.
        panel.<TextView>findViewById(R.id.favorite_view_rlAdd_cbYoutube).performClick();
        if (!youtube) panel.<TextView>findViewById(R.id.favorite_view_rlAdd_cbYoutube).performClick();
        panel.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        idle(500);
        return popup;
    }

    /** Taps the open playlist's Add button: the screen ListFile starts for request 1235. */
    private ShadowActivity.IntentForResult tapAdd() {
        page.findViewById(R.id.view_favorite_tvAdd).performClick();
        // Returns null when the tap started no activity for result.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void newPlaylistFilledThroughAddSongsAndTheDialogOpensInOrderPlaysAndSurvivesRestart() throws Exception {
        // An empty name is refused and the panel stays.
        PopupWindow popup = create("", false);
        // With an empty name the popup stays open and the toast shows the empty-name string.
        assertTrue(popup.isShowing());
        assertEquals(app.getString(R.string.play_list_add_et_null), ShadowToast.getTextOfLatestToast());
        popup.dismiss();
        // A valid name closes the popup.
        assertTrue(!create("Road", false).isShowing());

        open("Road");
        assertEquals("Road", ((TextView) page.findViewById(R.id.view_favorite_tvTitle)).getText().toString());
        ShadowActivity.IntentForResult add = tapAdd();
        assertEquals(AddSongActivity.class.getName(), add.intent.getComponent().getClassName());
        AddSongActivity addSong = Robolectric.buildActivity(AddSongActivity.class, add.intent).setup().get();
        RecyclerView songs = addSong.findViewById(R.id.activity_add_song_rcView);
        // Rows are ticked in the order 13, 11, and that order is the order in which they are
        // saved, as the assertion on 13, 11 below shows.
        row(songs, 2).performClick(); // s13, then s11
        row(songs, 0).performClick();
        row(songs, 1).performClick(); // s12 checked and unchecked again
        row(songs, 1).performClick();
        TextView save = addSong.findViewById(R.id.activity_add_song_tvAdd);
        // Three ticks and one untick leave two songs checked, so the count reads 2.
        assertEquals("Save (2)", save.getText().toString());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(addSong).getResultCode());
        // Robolectric does not pass AddSongActivity's result back on its own, so it is delivered
        // to MainActivity by hand.
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        idle(100);
        assertArrayEquals(new long[]{13, 11}, openSongs());

        // The library row's more button: the dialog lists the local playlists, Road is picked.
        RecyclerView library = (RecyclerView) ((ViewPagerListItemAdapter) ((ViewPager) activity.findViewById(R.id.fragment_list_file_vp)).getAdapter()).getListView().get(0).getView();
        // Child 2 is the row of song 12, after the header and song 11, so song 12 is the one
        // offered to the dialog.
        laidOut(library).getChildAt(2).findViewById(R.id.btnFileOption).performClick(); // header, s11, s12
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Road", dialog.getListView().getAdapter().getItem(1).toString());
        // Picks list position 1, the Road entry checked above; the dialog then closes and a toast
        // names the playlist.
        dialog.getListView().performItemClick(null, 1, 1);
        idle(100);
        assertEquals(app.getString(R.string.list_audio_library_popup_add_playlist_msg) + " Road", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        page.setSelect("");
        // After setSelect(""), song 12 is appended after the two songs already saved.
        assertArrayEquals(new long[]{13, 11, 12}, openSongs());

        // A tap plays the playlist in its order from the tapped song.
        row(pageList(), 1).performClick();
        idle(100);
        // The queue follows the playlist order and starts at the tapped row: row 1 holds song 11,
        // so the position is 1.
        assertArrayEquals(new long[]{13, 11, 12}, service.getQueue());
        assertEquals(1, service.getQueuePosition());

        // After the restart the order can only come from the database, because openHome cleared
        // the static cache.
        restart();
        open("Road");
        assertArrayEquals(new long[]{13, 11, 12}, openSongs());
    }

    /** Opens local search for the song, its popup, and taps the love row; waits for the toast. */
    private void toggleLove(int toast) throws Exception {
        activity.onSelect(0); // the library page searches the songs
        idle(1000);
        activity.onClickSearch(true);
        activity.onChangedSearch("s12");
        idle(100);
        RecyclerView results = activity.findViewById(R.id.rcView);
        row(results, 0).findViewById(R.id.list_audio_file_library_item_ivMore).performClick();
        idle(100);
        // Clears earlier toasts so waitFor cannot match an older toast with the same text.
        ShadowToast.reset();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lnMoveToFav).performClick();
        // Polls with real sleeps because the toggle's toast need not be posted before performClick
        // returns.
        waitFor(() -> app.getString(toast).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(app).getLatestPopupWindow().dismiss();
        // Closes the search so the caller can go back to the playlists page.
        activity.onClickSearch(false);
    }

    /** The count on the tile of the songs' favourites (tile 0 holds the videos'). */
    private String favouritesCount() {
        return ((TextView) row(pageList(), 1).findViewById(R.id.folder_item_grid_tvCount)).getText().toString();
    }

    @Test
    public void loveToggleAddsTheSongToFavouritesAndRemovesIt() throws Exception {
        // The count label is the number, a space, and the items string, for example "1" followed
        // by the label.
        String songs = " " + app.getString(R.string.list_audio_playlist_items);
        assertEquals("0" + songs, favouritesCount());
        toggleLove(R.string.list_audio_library_popup_love_msg);
        activity.onSelect(2); // the page shown again counts afresh
        assertEquals("1" + songs, favouritesCount());
        // The list opened by setSelect("$$$") holds exactly song 12 after the love toggle, and it
        // still does after a restart.
        page.setSelect("$$$");
        assertArrayEquals(new long[]{12}, openSongs());

        restart();
        page.setSelect("$$$");
        assertArrayEquals(new long[]{12}, openSongs());
        // Toggling the same song again removes it, confirmed by the removal toast, and the list
        // becomes empty.
        toggleLove(R.string.list_audio_library_popup_love_msg_remove);
        page.setSelect("$$$");
        assertArrayEquals(new long[0], openSongs());
    }

    private AddVideoToPlaylist addVideos(Intent intent) {
        // Builds the screen with the intent captured from tapAdd, then runs 100 ms of looper time
        // for its first load.
        AddVideoToPlaylist screen = Robolectric.buildActivity(AddVideoToPlaylist.class, intent).setup().get();
        idle(100);
        return screen;
    }

    private static RecyclerView videos(Activity screen) {
        return screen.findViewById(R.id.activity_add_video_rcView);
    }

    @Test
    public void youtubePlaylistGainsVideosFromSearchAndKeepsThem() throws Exception {
        // true leaves the YouTube box checked, so Clips is a video playlist and its Add button
        // opens AddVideoToPlaylist.
        create("Clips", true);
        open("Clips");
        ShadowActivity.IntentForResult add = tapAdd();
        assertEquals(AddVideoToPlaylist.class.getName(), add.intent.getComponent().getClassName());
        AddVideoToPlaylist screen = addVideos(add.intent);
        EditText et = screen.findViewById(R.id.activity_add_video_actionbar_et);
        RecyclerView found = videos(screen);
        // The words go out encoded: "c#" finds its one video; with nothing found the web page is asked.
        et.setText("c#");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The local server's answer for "c#" gives exactly one row.
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("C# Tutorial - Full Course for Beginners", ((TextView) row(found, 0).findViewById(R.id.item_youtube_add_video_tvName)).getText().toString());
        et.setText("c# zzz");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The WebView sits in a private field, so reflection reads it to inspect the URL it was
        // asked to load.
        Field browser = AddVideoToPlaylist.class.getDeclaredField("browser");
        browser.setAccessible(true);
        WebView web = (WebView) browser.get(screen);
        // The query is form-encoded: '#' becomes %23 and the space becomes '+', so "c# zzz" is
        // sent as c%23+zzz.
        waitFor(() -> "https://www.youtube.com/results?search_query=c%23+zzz".equals(shadowOf(web).getLastLoadedUrl()));
        // The page is read off the UI thread; its two videos replace the rows on the UI thread.
        String resultsPage = YoutubeParseTest.page();
        // Calls the JavaScript interface registered as HTMLOUT from its own thread with a saved
        // results page, imitating a WebView calling back off the UI thread.
        Thread webViewThread = new Thread(() -> ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("HTMLOUT"),
                "processHTML", ReflectionHelpers.ClassParameter.from(String.class, resultsPage)));
        webViewThread.start();
        webViewThread.join();
        // Right after the call the rows are unchanged, because the update is posted to the main
        // looper; they change only after the idle below.
        assertEquals(1, found.getAdapter().getItemCount());
        idle(100);
        assertEquals(2, found.getAdapter().getItemCount());
        et.setText("video");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A new search for "video" is awaited until row 1 shows the expected title.
        waitFor(() -> "Queen - Bohemian Rhapsody (Official Video)".equals(((TextView) row(found, 1).findViewById(R.id.item_youtube_add_video_tvName)).getText().toString()));
        row(videos(screen), 0).performClick(); // the row: the thumbnail flies to Save
        row(videos(screen), 1).findViewById(R.id.item_youtube_add_video_cb).performClick();
        // Lets the flying-thumbnail animation finish before Save is read.
        idle(1000);
        TextView save = screen.findViewById(R.id.activity_add_video_tvAdd);
        assertEquals("Save (2)", save.getText().toString());
        save.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK, null);
        idle(100);
        // Both saved videos now appear as rows of the open playlist.
        assertEquals(2, pageList().getAdapter().getItemCount());

        // Reopened, the videos are there and checked; unchecking one and saving drops it.
        screen = addVideos(add.intent);
        // On reopening, the screen starts with the playlist's saved videos already checked.
        assertEquals("Save (2)", ((TextView) screen.findViewById(R.id.activity_add_video_tvAdd)).getText().toString());
        assertEquals("Rick Astley - Never Gonna Give You Up (Official Music Video)",
                ((TextView) row(videos(screen), 0).findViewById(R.id.item_youtube_add_video_tvName)).getText().toString());
        // Unchecking row 0 and saving drops that video; no result is delivered here, so the
        // restart below proves it was stored.
        row(videos(screen), 0).findViewById(R.id.item_youtube_add_video_cb).performClick();
        screen.findViewById(R.id.activity_add_video_tvAdd).performClick();

        restart();
        open("Clips");
        assertEquals(1, pageList().getAdapter().getItemCount());
        screen = addVideos(add.intent);
        assertEquals("Save (1)", ((TextView) screen.findViewById(R.id.activity_add_video_tvAdd)).getText().toString());
        // The one remaining video is read back through Playlist.getInstance to confirm that its id
        // was kept.
        assertEquals("fJ9rUzIMcZQ", Playlist.getInstance(null, app, true).get(1).getAllYoutubeItems(app).get(0).getVideo_id());

        // On the page a tap plays the video in the floating player; its side button removes it.
        ShadowSettings.setCanDrawOverlays(true);
        // Clears services started earlier so that getNextStartedService returns the one started by
        // this tap.
        shadowOf(app).clearStartedServices();
        // With overlay drawing allowed, the tap starts OverlayServiceYoutube and makes this video
        // the app's current item.
        row(pageList(), 0).performClick();
        assertEquals(OverlayServiceYoutube.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("fJ9rUzIMcZQ", ((App) app).getCurrentYoutubeItem().getVideo_id());
        // The side button deletes the video from both the list and the stored playlist.
        row(pageList(), 0).findViewById(R.id.item_youtube_search_ivMore).performClick();
        assertEquals(0, pageList().getAdapter().getItemCount());
        assertEquals(0, Playlist.getInstance(null, app, true).get(1).getSizeYoutube(app));
        // Back closes the playlist, then there is nothing left to close.
        assertEquals(1, page.onClickBack());
        assertEquals(0, page.onClickBack());
    }
}
