/*
 * Runs MainActivity under Robolectric against the playback service that PlaybackTestBase supplies,
 * covering the home tabs, tapping songs, search, the slide menu, the YouTube tab and the setting
 * switches. Before each test, storage permission is granted, the activity's bind to
 * MediaPlaybackService is answered with the base's binder, and the activity is built and given a
 * second of looper time. Each test then clicks views and advances the paused main looper through
 * idle, so posted work and animations finish before the asserts. The DataHolder, Setting and
 * Playlist instances and the default EventBus are shared between the activity and the assertions,
 * so the asserts read exactly what the screens wrote.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.YoutubeTestKit;
import com.ixvodex.media.adapter.ListAudioView234Adapter;
import com.ixvodex.media.fragment.EQConfigFragment;
import com.ixvodex.media.fragment.ListMusicFragment;
import com.ixvodex.media.fragment.PlayerFragment;
import com.ixvodex.media.fragment.SettingFragment;
import com.ixvodex.media.fragment.ViewPagerListItemAdapter;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.PlaybackTestBase;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.FolderView;
import com.ixvodex.media.view.HomeBottomBarCenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;

/** The home screen joined with the library, the playback service and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends PlaybackTestBase {
    /**
     * Kept so that teardown and the restart test drive the lifecycle of whichever instance is
     * current, even after a recreate replaces the activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned by the restart test after a recreate, so it always names the live instance.
     */
    private MainActivity activity;
    /**
     * The home pager; its page index is also the index into the adapter's FolderView list that
     * page() reads.
     */
    private ViewPager vp;

    @Before
    public void openHome() {
        // AsyncTask background work runs at once on the calling thread, so the only thing left to
        // wait for is the main-looper delivery that the idle at the end of this method runs.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Granted before the activity is built, so the activity can read the library from its
        // first create.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A bind to MediaPlaybackService gets the binder of the base's playbackService, so the
        // activity drives the same service the tests inspect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), playbackService.onBind(null));
        // setup() takes the activity through create, start, postCreate, resume and visible in one
        // call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        vp = activity.findViewById(R.id.fragment_list_file_vp);
        idle(Duration.ofSeconds(1));
    }

    @After
    public void closeHome() {
        // Goes through the controller rather than the field, so a recreated activity is the one
        // that gets destroyed.
        controller.pause().stop().destroy();
    }

    /**
     * Moves the paused main looper's clock forward by d and runs every task due by then; with
     * Duration.ZERO it runs only the tasks already due.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * The 500 ms afterwards lets page changes and fragment transactions started by the click
     * complete before anything is asserted.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(Duration.ofMillis(500));
    }

    private FolderView page(int i) {
        return ((ViewPagerListItemAdapter) vp.getAdapter()).getListView().get(i);
    }

    /**
     * Returns null when nothing is shown over the home pages.
     */
    private Fragment pushed() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_main_flFragment);
    }

    @Test
    public void homeShowsEachTabFromBottomBarMenuAndSwipe() {
        // Six pages, but only four bottom-bar buttons, so the last two are reached by swiping.
        assertEquals(6, vp.getAdapter().getCount());
        int[] tabs = {R.id.view_home_bottom_bar_library, R.id.view_home_bottom_bar_youtube,
                R.id.view_home_bottom_bar_playlist, R.id.view_home_bottom_bar_album};
        // The bottom buttons map in order to pages 0 to 3, so button i must leave the pager on
        // page i.
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            assertEquals(i, vp.getCurrentItem());
            assertTrue(page(i).isShown());
        }
        // Pages 4 and 5 have no bottom button, so the pager is set directly, as a swipe would set
        // it.
        for (int i = 4; i < 6; i++) {
            vp.setCurrentItem(i);
            idle(Duration.ofMillis(500));
            assertTrue(page(i).isShown());
        }
        // The library page lists the three songs (header, three rows), the album page its one album.
        assertEquals(4, ((RecyclerView) page(0).getView()).getAdapter().getItemCount());
        // The album count is only required to be at least one.
        assertTrue(((RecyclerView) page(3).getView()).getAdapter().getItemCount() >= 1);
        // The centre button opens the player over the home screen; back closes it.
        click(R.id.view_home_bottom_bar_album_center);
        assertTrue(pushed() instanceof PlayerFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_flFragment).getVisibility());
        // Back pops the player, and the container that held it is hidden again.
        activity.onBackPressed();
        idle(Duration.ofMillis(500));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_flFragment).getVisibility());
    }

    @Test
    public void aLibraryReadAgainMeanwhileRebuildsTheHomeOnReturn() {
        // A first round trip with the library unchanged must keep the same instance, which makes
        // the later inequality mean something.
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get() == activity);
        DataHolder.Companion.getInstance().loadMusic(app); // as VideoConverter does after converting
        // After the reload the same round trip must recreate the activity, which the controller
        // reports as a new instance.
        controller.pause().stop().restart().start().resume();
        idle(Duration.ofMillis(500));
        assertTrue(controller.get() != activity);
        activity = controller.get();
    }

    @Test
    public void tappingASongOnTheLibraryPagePlaysTheLibraryFromIt() throws Exception {
        RecyclerView rc = (RecyclerView) page(0).getView();
        // Rows exist only after a layout, so the list is measured and laid out at a fixed 480 by
        // 1600 px first.
        rc.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rc.layout(0, 0, 480, 1600);
        rc.getChildAt(2).performClick(); // header, s11, s12
        idle(Duration.ZERO);
        // The queue is the whole library in its listed order, and the position is that of the
        // tapped row's song: 12 is the second song, so 1.
        assertArrayEquals(IDS, service.getQueue());
        assertEquals(1, service.getQueuePosition());
        assertEquals(12, activity.getCurrentData().getId());
        // The chosen song is also written to the saved Setting.
        assertEquals(12, Setting.getInstance(null).currentSong);
        // The centre button's ring follows the song: 3 of its 15 minutes are a fifth of the circle.
        idle(Duration.ofMinutes(3));
        // sweepAngle is private, so it is read by reflection; the check allows one degree either
        // way, against 3 / 15 × 360 = 72.
        java.lang.reflect.Field sweep = HomeBottomBarCenter.class.getDeclaredField("sweepAngle");
        sweep.setAccessible(true);
        assertEquals(72f, sweep.getFloat(activity.findViewById(R.id.view_home_bottom_bar_album_center)), 1f);
    }

    @Test
    public void favouriteSongsPlayFromTheFavouritesList() throws Exception {
        Playlist favorite = null;
        // Finds the favourites among all playlists; if none has FAVORITE_ID, the next line throws
        // a NullPointerException.
        for (Playlist p : Playlist.getInstance(null, app, false)) if (p.getId() == Playlist.FAVORITE_ID) favorite = p;
        // Empties the favourites first, so the queue below holds only the two songs appended here.
        for (AudioData a : favorite.listAudioData()) favorite.remove(a.getId());
        favorite.append(13);
        favorite.append(11);
        AudioData song11 = DataHolder.Companion.getInstance().getListMusicAllSorted().get(0);
        // With the "$$$" argument, the queue is built from the favourites in append order, 13 then
        // 11, and the position is song 11's place there, 1, not the 0 passed.
        activity.onClickFile(song11, 0, "$$$");
        assertArrayEquals(new long[]{13, 11}, service.getQueue());
        assertEquals(1, service.getQueuePosition());
    }

    @Test
    public void searchPopupsDimTheLibrary() {
        View dim = activity.findViewById(R.id.fragment_list_file_background);
        // The open event shows the dim layer, which after a second has faded fully in.
        EventBus.getDefault().post(new EventBusEvent("action_list_file_open_popup"));
        idle(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, dim.getVisibility());
        assertEquals(1f, dim.getAlpha(), 0.01);
        // The close event hides it again.
        EventBus.getDefault().post(new EventBusEvent("action_list_file_close_popup"));
        idle(Duration.ofSeconds(1));
        assertEquals(View.GONE, dim.getVisibility());
    }

    @Test
    public void searchLooksInTheOpenTabsCategory() {
        // With page 3 open, the search runs over that page's category, so "ALB" matches a single
        // entry in the album list.
        vp.setCurrentItem(3);
        click(R.id.view_home_action_bar_ivSearch);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_list_file_search).getVisibility());
        EditText et = activity.findViewById(R.id.view_home_action_bar_et);
        // Typing starts the search; 500 ms lets the results list fill.
        et.setText("ALB");
        idle(Duration.ofMillis(500));
        RecyclerView results = activity.findViewById(R.id.rcView);
        assertTrue(results.getAdapter() instanceof ListAudioView234Adapter);
        assertEquals(1, results.getAdapter().getItemCount());
        // Back closes the album opened from the result first, then leaves the search and shows the pages again.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(Duration.ofMillis(500));
        assertTrue(pushed() instanceof ListMusicFragment);
        activity.onBackPressed();
        idle(Duration.ofMillis(500));
        // Back first only removes the pushed album, leaving the search showing.
        assertEquals(null, pushed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_list_file_search).getVisibility());
        // A second back leaves the search and shows the pager again.
        activity.onBackPressed();
        idle(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, vp.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_list_file_search).getVisibility());
    }

    @Test
    public void slideMenuItemsOpenWhatTheyName() {
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
        // The menu icon starts opening the drawer, which only advances while frames are drawn.
        click(R.id.view_home_action_bar_ivMenu);
        // The drawer slides as it is drawn: draw frames until it has settled.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms each is about one second of drawing.
        for (int i = 0; i < 60; i++) {
            idle(Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.activity_main_slideMenu)));
        // Artist selects page 4 and Video page 1, so both menu entries move the pager.
        click(R.id.view_slide_menu_artist);
        assertEquals(4, vp.getCurrentItem());
        click(R.id.view_slide_menu_video);
        assertEquals(1, vp.getCurrentItem());

        // Each launch is read at once, because getNextStartedActivity returns the oldest unread
        // intent, and leftovers would shift every later check.
        click(R.id.view_slide_menu_video_converter);
        assertEquals(SelectVideoConvert.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.view_slide_menu_upgrade);
        assertEquals(InAppBillingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(R.id.view_slide_menu_theme);
        Intent theme = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectThemeActivity.class.getName(), theme.getComponent().getClassName());
        // Opened from the menu, the theme screen is asked to show its back button.
        assertTrue(theme.getBooleanExtra("showBack", false));
        click(R.id.view_slide_menu_policy);
        // The policy entry opens a plain view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // Rate: five stars go to the store, fewer to the feedback mail.
        click(R.id.view_slide_menu_rate);
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.dialog_rate_rb)).setRating(5);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.view_slide_menu_feedback);
        AlertDialog feedback = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.dialog_feedback_et)).setText("more themes");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("more themes", mail.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.view_slide_menu_equalizer);
        // Equalizer and converted audio are both pushed into the same container over the home
        // pages.
        assertTrue(pushed() instanceof EQConfigFragment);
        click(R.id.view_slide_menu_audio_converted);
        Fragment converted = pushed();
        assertTrue(converted instanceof ListMusicFragment);
        // The same folder the video converter writes into, so converted songs are browsed here.
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted";
        assertEquals(folder, ((FolderView) converted.getView()).getCurrentFolder());
    }

    @Test
    public void youtubeTabListsTheHistoryOnceTheFloatingPlayerStartsAVideo() {
        // A history holding one video is saved as Gson JSON in the file the YouTube tab reads.
        PlaylistYoutube history = new PlaylistYoutube();
        history.getSearch().add(YoutubeTestKit.video("AAAAAAAAAAA"));
        File file = new File(app.getFilesDir(), "youtube/history.txt");
        file.getParentFile().mkdirs();
        BaseUtil.writeTxtFile(file, new Gson().toJson(history));
        // The tab lists the history only after a player-state event; PLAYING makes it read the
        // file.
        EventBus.getDefault().post(new EventBusEvent("action_youtube_player_state_change", PlayerConstants.PlayerState.PLAYING));
        idle(Duration.ofMillis(500));
        assertEquals(1, ((RecyclerView) page(1).findViewById(R.id.view_youtube_tab_home_rcView)).getAdapter().getItemCount());
    }

    @Test
    public void settingSwitchesChangeTheSavedSettings() {
        Setting setting = Setting.getInstance(null);
        View frame = activity.findViewById(R.id.mainFrameHolder);
        SwitchCompat swScreen = activity.findViewById(R.id.view_slide_menu_swScreen);
        SwitchCompat swHeadset = activity.findViewById(R.id.view_slide_menu_swHeadset);
        // The starting value is read rather than set, since each click toggles it; the asserts
        // compare against its negation.
        boolean screen = setting.alwaysScreenOn;
        swScreen.performClick();
        assertEquals(!screen, setting.alwaysScreenOn);
        // The keep-screen-on flag of the main frame follows the setting at once.
        assertEquals(!screen, frame.getKeepScreenOn());
        swHeadset.performClick();
        // A click on the headset switch clears the saved flag.
        assertEquals(false, setting.pausePauseWhenHeadsetPlugOut);

        click(R.id.view_slide_menu_setting);
        assertTrue(pushed() instanceof SettingFragment);
        View settings = pushed().getView();
        ((Switch) settings.findViewById(R.id.swAlwayOnScreen)).performClick();
        assertEquals(screen, setting.alwaysScreenOn);
        assertEquals(screen, frame.getKeepScreenOn());
        ((Switch) settings.findViewById(R.id.swPauseHeadset)).performClick();
        assertEquals(true, setting.pausePauseWhenHeadsetPlugOut);
    }
}
