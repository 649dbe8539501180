/*
 * Sets up shared state in `onCreate`. It creates the Setting, EqSetting and Playlist instances
 * from one Room database, loads the library when storage may be read, and binds the playback
 * service through `MusicUtils`. Playback requests arrive as EventBus events, and `play` hands them
 * to the service, or parks them in `pendingList` until `serviceConnection` reports the bind.
 * Service broadcasts and a one-second loop drive `showCurrent` and the bottom bar's ring. The
 * search fragments live inside ListFile's child fragment manager and are created lazily. Pushed
 * screens go into `flFragment`, whose visibility follows the back stack.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.fragment.EQConfigFragment;
import com.ixvodex.media.fragment.ListFile;
import com.ixvodex.media.fragment.ListMusicFragment;
import com.ixvodex.media.fragment.PlayerFragment;
import com.ixvodex.media.fragment.SearchExtLocal;
import com.ixvodex.media.fragment.SearchExtYoutube;
import com.ixvodex.media.fragment.SettingFragment;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.FolderView;
import com.ixvodex.media.view.HomeActionbar;
import com.ixvodex.media.view.HomeActionbarListener;
import com.ixvodex.media.view.HomeBottomBar;
import com.ixvodex.media.view.HomeBottomBarListener;
import com.ixvodex.media.view.SlideMenu;
import com.ixvodex.media.view.SlideMenuListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: action bar, the library pages (ListFile), bottom bar and slide menu. It opens
 * the database and the library, binds the playback service, plays what the pages and the search
 * ask for (EventBus "action_play_normal"), and pushes screens (group songs, player, equalizer,
 * settings) over itself.
 */
public class MainActivity extends BaseActivity implements HomeActionbarListener, HomeBottomBarListener, SlideMenuListener {
    /**
     * Request code matched in `onRequestPermissionsResult` to recreate the screen once storage is
     * granted.
     */
    private static final int REQUEST_STORAGE = 1;
    /**
     * Fragment tags let `onCreate` and `prepareSearch` find fragments the system restored after
     * recreation, instead of adding second copies.
     */
    private static final String TAG_LIST_FILE = "list_file";
    private static final String TAG_SEARCH_LOCAL = "search_local";
    private static final String TAG_SEARCH_YOUTUBE = "search_youtube";

    private AppDatabase appDatabase;
    private DrawerLayout drawerLayout;
    private HomeActionbar homeActionbar;
    private HomeBottomBar homeBottomBar;
    private SlideMenu slideMenu;
    private FrameLayout flFragment;
    private ListFile listFile;
    private SearchExtLocal searchExtLocal;
    private SearchExtYoutube searchExtYoutube;
    /**
     * True between `onClickSearch(true)` and `onClickSearch(false)`. It gates `onChangedSearch`,
     * `search` and `onPageChanged`, so they only touch the search fragments while search is open.
     */
    private boolean searching = false;
    private String query = "";
    private AudioData currentData;
    /** A queue asked for before the service was bound; played once it is. */
    private long[] pendingList;
    /**
     * Paired with `pendingList`; a later request before the bind overwrites both, so only the
     * newest queue is played.
     */
    private int pendingPosition;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The parked queue is played before `showCurrent`, so the bottom bar reads the new
            // queue rather than the service's old one.
            if (pendingList != null) {
                play(pendingList, pendingPosition);
                // Cleared after playing, so a later reconnect does not replay it.
                pendingList = null;
            }
            showCurrent();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** The library the pages were built from. */
    private List<AudioData> library;
    /**
     * Created on the main thread during construction, so the progress loop runs on the main looper
     * and may touch views.
     */
    private final Handler progressHandler = new Handler();
    /** Moves the centre button's ring with the current song, once a second while the screen shows. */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // Before the bind the service is null and nothing is drawn. The loop still
            // reschedules, so the ring starts moving once the bind completes.
            IMediaPlaybackService service = getMService();
            try {
                if (service != null) homeBottomBar.updateDuration(service.position(), service.duration());
            } catch (RemoteException e) {
            }
            progressHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and removed in `onStop`, so the loop runs only while the activity is
        // visible.
        progressHandler.post(progress);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // `onRestart` follows an `onStop`, e.g. on return from SelectVideoConvert, which is when
        // the library may have been read again.
        rebuildIfReread();
    }

    /** The library was read again meanwhile (a converted MP3, a deleted song): rebuild the pages from it. */
    private void rebuildIfReread() {
        // Compares by reference. Only a list object other than the one captured in `onCreate`
        // triggers `recreate`; changes made inside the same list object do not.
        if (DataHolder.Companion.getInstance().getListMusicAllSorted() != library) recreate();
    }

    @Override
    protected void onStop() {
        progressHandler.removeCallbacks(progress);
        super.onStop();
    }

    /**
     * Registered in `onCreate` for the service's play, pause and new-play broadcasts, each of
     * which refreshes the current song and the spin.
     */
    private final BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showCurrent();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Later calls such as `Setting.getInstance(null)` pass no DAO, so these three calls come
        // before anything else reads the instances.
        Setting.getInstance(getAppDatabase().settingDao());
        EqSetting.getInstance(getAppDatabase().eqSettingDao());
        Playlist.getInstance(getAppDatabase().playlistDao(), this);
        // Without permission the library is not loaded and the pages start empty; a grant
        // recreates the screen and loads it on the next `onCreate`.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DataHolder.Companion.getInstance().loadMusic(this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        // Captured after loading; `rebuildIfReread` compares the holder's current list against
        // this object.
        library = DataHolder.Companion.getInstance().getListMusicAllSorted();
        keepScreenOn(Setting.getInstance(null).alwaysScreenOn);

        drawerLayout = findViewById(R.id.activity_main_drawer);
        homeActionbar = findViewById(R.id.activity_main_actionbar);
        homeActionbar.setHomeActionbarListener(this);
        homeBottomBar = findViewById(R.id.activity_main_bottomBar);
        homeBottomBar.setHomeBottomBarListener(this);
        slideMenu = findViewById(R.id.activity_main_slideMenu);
        slideMenu.setSlideMenuListener(this);
        slideMenu.findViewById(R.id.view_slide_menu_equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                pushFragment(EQConfigFragment.Companion.newInstance());
            }
        });
        slideMenu.findViewById(R.id.view_slide_menu_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(GravityCompat.START);
                pushFragment(SettingFragment.Companion.newInstance());
            }
        });
        flFragment = findViewById(R.id.activity_main_flFragment);
        flFragment.setBackgroundResource(baseApplication.getCurrentBackground());
        // The pushed screens' holder covers the home screen only while one is open.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                flFragment.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // After recreation the restored ListFile is reused. A new one is committed with
        // `commitNow`, so it is attached before the search code reaches its child fragment
        // manager.
        listFile = (ListFile) getSupportFragmentManager().findFragmentByTag(TAG_LIST_FILE);
        if (listFile == null) {
            listFile = new ListFile();
            getSupportFragmentManager().beginTransaction().add(R.id.activity_main_flListFile, listFile, TAG_LIST_FILE).commitNow();
        }
        // The back-stack listener fires only on changes, so a restored back stack sets the
        // holder's visibility here.
        flFragment.setVisibility(getSupportFragmentManager().getBackStackEntryCount() > 0 ? View.VISIBLE : View.GONE);

        IntentFilter filter = new IntentFilter();
        filter.addAction(MediaPlaybackService.Companion.getPLAY_ACTION());
        filter.addAction(MediaPlaybackService.Companion.getPAUSE_ACTION());
        filter.addAction(MediaPlaybackService.Companion.getNEW_PLAY_ACTION());
        LocalBroadcastManager.getInstance(this).registerReceiver(playerReceiver, filter);
        // The bind is asynchronous; `getMService` stays null until `onServiceConnected`.
        MusicUtils.INSTANCE.bindToService(this, serviceConnection);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in `onCreate`, so no event, broadcast or service callback
        // reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        MusicUtils.INSTANCE.unbindFromService(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pages were built from an empty library: rebuild them from the one now readable.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            recreate();
        }
    }

    /** The Room database "database", built once for this screen. */
    public AppDatabase getAppDatabase() {
        // Built lazily on the application context, so the database does not hold this activity.
        if (appDatabase == null) {
            appDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "database").build();
        }
        return appDatabase;
    }

    /** The bound playback service, null until it is bound. */
    public IMediaPlaybackService getMService() {
        return MusicUtils.INSTANCE.getSService();
    }

    /** The library song the service is playing, or null. */
    public AudioData getCurrentData() {
        return currentData;
    }

    public void keepScreenOn(boolean on) {
        findViewById(R.id.mainFrameHolder).setKeepScreenOn(on);
    }

    /** Pushes a screen over the home screen, sliding in from the right; back pops it. */
    public void pushFragment(Fragment fragment) {
        // `commitAllowingStateLoss` lets a push happen even after the state is saved, e.g. from a
        // late callback, without throwing.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.fragment_slide_in, R.anim.fragment_slide_out,
                        R.anim.fragment_slide_in, R.anim.fragment_slide_out)
                .add(R.id.activity_main_flFragment, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Delivered on the main thread because the handlers touch views and ListFile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBusEvent event) {
        // Actions not listed are ignored.
        switch (event.getAction()) {
            case "action_play_normal":
                play(event.getList(), event.getPosition());
                break;
            case "action_list_file_open_popup":
                listFile.dim(true);
                break;
            case "action_list_file_close_popup":
                listFile.dim(false);
                break;
            case "action_youtube_player_state_change":
                // A video started in the floating player, which has put it first in the history.
                if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) listFile.refreshYoutube();
                break;
        }
    }

    /** Replaces the service's queue with list and plays it from position; nothing for an empty queue. */
    private void play(long[] list, int position) {
        // A tapped song missing from its group yields position -1 from `onClickFile` and plays
        // nothing.
        if (list == null || position < 0 || position >= list.length) return;
        IMediaPlaybackService service = getMService();
        if (service == null) {
            pendingList = list;
            pendingPosition = position;
            return;
        }
        try {
            // Hands over the whole queue first, then moves the service to the tapped position
            // within it.
            service.enqueueNoAction(list, position);
            service.setQueuePosition(position);
        } catch (RemoteException e) {
        }
    }

    /**
     * A song tapped in a group: plays the group from it. Type 0 a playlist (folder is its id, or
     * "$$$" for the favourites), 1 folder, 2 artist, 3 album (folder is the group's key), 4 the
     * whole library.
     */
    public void onClickFile(@NotNull AudioData audioData, int type, @NotNull String folder) {
        List<AudioData> list = new ArrayList<>();
        DataHolder dataHolder = DataHolder.Companion.getInstance();
        switch (type) {
            case 0: {
                // An unknown playlist leaves the list empty, so nothing plays.
                Playlist playlist = Playlist.find(this, folder);
                if (playlist != null) list = playlist.listAudioData();
            }
            break;
            case 1:
                // An unknown key gives null from the map, which is replaced by an empty list
                // below.
                list = dataHolder.getListMusicByFolder().get(folder);
                break;
            case 2:
                list = dataHolder.getListMusicByArtist().get(folder);
                break;
            case 3:
                list = dataHolder.getListMusicByAlbum().get(folder);
                break;
            default:
                list = dataHolder.getListMusicAllSorted();
                break;
        }
        if (list == null) list = new ArrayList<>();
        long[] ids = new long[list.size()];
        // The first matching id wins. Example: ids [4, 9, 4] with song 4 tapped give position 0.
        // No match leaves -1, which `play` rejects.
        int position = -1;
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
            if (ids[i] == audioData.getId() && position < 0) position = i;
        }
        // Goes through EventBus, so these plays and those from the pages and search share one
        // path, `onEvent`.
        EventBus.getDefault().post(new EventBusEvent("action_play_normal", ids, position));
        // Saved even when the song was not found in its group.
        Setting.getInstance(null).setCurrentSong(audioData.getId());
    }

    /** Follows the service's current song: currentData, the centre button's art and spin. */
    private void showCurrent() {
        IMediaPlaybackService service = getMService();
        if (service == null) return;
        try {
            long[] queue = service.getQueue();
            int position = service.getQueuePosition();
            AudioData data = null;
            // An empty queue or an out-of-range position leaves `data` null, and the art keeps the
            // last song.
            if (position >= 0 && position < queue.length) {
                // Searches the sorted library for the queue's current id; a song no longer in the
                // library also leaves `data` null.
                for (AudioData audioData : DataHolder.Companion.getInstance().getListMusicAllSorted()) {
                    if (audioData.getId() == queue[position]) {
                        data = audioData;
                        break;
                    }
                }
            }
            // Redrawn only when the song object changes, so repeated play and pause broadcasts do
            // not reload the art.
            if (data != null && data != currentData) {
                currentData = data;
                homeBottomBar.updateThumbnail(data.getAlbumArt());
            }
            if (service.isPlaying()) homeBottomBar.startAnimation();
            else homeBottomBar.endAnimation();
        } catch (RemoteException e) {
        }
    }

    /** Called by ListFile when its page changes: the bottom bar and an open search follow it. */
    public void onPageChanged(int page) {
        homeBottomBar.select(page);
        // Re-runs the local search, since its category follows the page.
        if (searching) showLocalSearch();
    }

    // HomeActionbarListener

    @Override
    public void onClickMenu() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onClickSearch(boolean active) {
        searching = active;
        if (active) {
            // Each opening starts from an empty query.
            query = "";
            showLocalSearch();
        }
        listFile.showSearch(active);
        // A reread that happened while searching is applied only after search closes, so the
        // rebuild does not drop the open search.
        if (!active) rebuildIfReread();
    }

    @Override
    public void onChangedSearch(String text) {
        query = text;
        if (searching) showLocalSearch();
    }

    /**
     * The keyboard's search action: on the YouTube page it searches YouTube, elsewhere the page's
     * own search.
     */
    @Override
    public void search(String text) {
        query = text;
        if (!searching) return;
        // Page 1 is the YouTube page. An empty text there falls back to the local search.
        if (listFile.getCurrentItem() == 1 && !text.isEmpty()) {
            prepareSearch();
            // `commitNow` attaches and shows the YouTube fragment before its `search` runs.
            listFile.getChildFragmentManager().beginTransaction().hide(searchExtLocal).show(searchExtYoutube).commitNowAllowingStateLoss();
            searchExtYoutube.search(text);
        } else {
            showLocalSearch();
        }
    }

    /** Shows the local results for the query in the current page's category. */
    private void showLocalSearch() {
        prepareSearch();
        listFile.getChildFragmentManager().beginTransaction().hide(searchExtYoutube).show(searchExtLocal).commitNowAllowingStateLoss();
        // The current page index picks the category to search.
        searchExtLocal.changeCategory(listFile.getCurrentItem(), query);
    }

    /** Adds both search fragments to ListFile's search holder the first time. */
    private void prepareSearch() {
        FragmentManager fm = listFile.getChildFragmentManager();
        // After recreation the fragments survive in ListFile's child manager, so they are looked
        // up by tag before any are created.
        if (searchExtLocal == null) searchExtLocal = (SearchExtLocal) fm.findFragmentByTag(TAG_SEARCH_LOCAL);
        if (searchExtYoutube == null) searchExtYoutube = (SearchExtYoutube) fm.findFragmentByTag(TAG_SEARCH_YOUTUBE);
        // Both are created together, so a missing local fragment means neither exists. The YouTube
        // one starts hidden.
        if (searchExtLocal == null) {
            searchExtLocal = new SearchExtLocal();
            searchExtYoutube = new SearchExtYoutube();
            fm.beginTransaction()
                    .add(R.id.fragment_list_file_search, searchExtLocal, TAG_SEARCH_LOCAL)
                    .add(R.id.fragment_list_file_search, searchExtYoutube, TAG_SEARCH_YOUTUBE)
                    .hide(searchExtYoutube)
                    .commitNowAllowingStateLoss();
        }
    }

    // HomeBottomBarListener

    /** 0 library, 1 youtube, 2 playlist, 3 album: that page; 4: the player. */
    @Override
    public void onSelect(int index) {
        if (index == 4) {
            pushFragment(new PlayerFragment());
        } else {
            listFile.setCurrentItem(index);
        }
    }

    // SlideMenuListener

    @Override
    public void onClickVideo() {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Page 1 is the YouTube page, which holds the videos.
        listFile.setCurrentItem(1);
    }

    @Override
    public void onClickMp3Converter() {
        drawerLayout.closeDrawer(GravityCompat.START);
        startActivity(new Intent(this, SelectVideoConvert.class));
    }

    /** The songs of <Music>/AudioConverted, where VideoConverter writes its MP3s. */
    @Override
    public void onClickMp3Converted() {
        drawerLayout.closeDrawer(GravityCompat.START);
        String folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted";
        // Type 1 is a folder group keyed by its path, the same type that `onClickFile` resolves
        // through `getListMusicByFolder`.
        ListMusicFragment fragment = ListMusicFragment.Companion.newInstance(1, folder);
        fragment.addOnClickFile(new FolderView.OnClickFile() {
            @Override
            public void onClick(@NotNull AudioData audioFile, int typeList, @NotNull String name) {
                // Taps are routed into `onClickFile`, so the converted folder plays as a group
                // like any other folder.
                onClickFile(audioFile, typeList, name);
            }
        });
        pushFragment(fragment);
    }

    @Override
    public void onClickArtist() {
        drawerLayout.closeDrawer(GravityCompat.START);
        // Page index 4 is reached only through ListFile, because the bottom bar's index 4 opens
        // the player instead.
        listFile.setCurrentItem(4);
    }

    /** Back closes, in turn: the menu, a pushed screen, the search, an open group; then the app. */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (homeActionbar.onBackPressedExt()) {
            return;
        } else if (!listFile.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
