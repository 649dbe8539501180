/*
 * Searches on-device content by one category at a time and shows the matches in a single
 * RecyclerView: library tracks, saved YouTube history entries, playlists, or album, artist and
 * folder groups. Callers pass a query through search or changeCategory. The query is kept in q and
 * is only run once the view exists; onViewCreated replays it. Each category has its own AsyncTask,
 * which filters its source off the UI thread and then refills that category's list and swaps the
 * matching adapter onto rcView. Taps either post play requests over EventBus, open a
 * ListMusicFragment whose file clicks come back through onClickFile, or start the YouTube overlay
 * service.
 */
package com.ixvodex.media.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.adapter.ListAudioView234Adapter;
import com.ixvodex.media.adapter.ListAudioView234AdapterListener;
import com.ixvodex.media.adapter.ListAudioViewLibraryAdapter;
import com.ixvodex.media.adapter.ListAudioViewLibraryAdapterListener;
import com.ixvodex.media.adapter.ListAudioViewPlaylistAdapter;
import com.ixvodex.media.adapter.ListAudioViewPlaylistAdapterListener;
import com.ixvodex.media.adapter.YoutubeSearchAdapter;
import com.ixvodex.media.adapter.YoutubeSearchAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.FolderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Extends BaseFragment, which supplies pushFragment for opening the playlist and group detail
 * screens on top of this one.
 */
public class SearchExtLocal extends BaseFragment {

    /**
     * Wrapper returned from onCreateView. A new one is made on every call, so the cached view can
     * be given a fresh parent each time.
     */
    private FrameLayout frame;
    /**
     * The inflated layout is kept across view re-creation. Its adapters and lists are therefore
     * built only once per fragment instance.
     */
    private View view;
    private ListAudioViewLibraryAdapter listAudioViewLibraryAdapter;
    private ListAudioView234Adapter listAudioView234Adapter;
    private ListAudioViewPlaylistAdapter listAudioViewPlaylistAdapter;
    private YoutubeSearchAdapter youtubeSearchAdapter;

    private RecyclerView rcView;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Chosen only through changeCategory. It is read by searchLocal to pick a task, and by
     * GroupSearchTask to pick which DataHolder map to scan.
     */
    private int category = 0;//0:all, 1:youtube, 2:playlist, 3:album, 4:artist, 5:folder

    private ArrayList<AudioData> listLibrary = new ArrayList<>();
    /**
     * Holds the most recently shown item popup, so the various popup buttons and the
     * add-to-playlist dialog can dismiss it.
     */
    private PopupWindow popupWindow = null;
    private ArrayList<Playlist> listPlaylist = new ArrayList<>();
    private ArrayList<ItemHome234> list234 = new ArrayList<>();
    private ArrayList<ResultYoutubeV3.Search> listYoutube = new ArrayList<>();
    private App application;
    /**
     * Set in onViewCreated and cleared in onDestroyView. It keeps search from touching rcView
     * while no view is attached.
     */
    private boolean isViewCreated = false;
    /**
     * The last query received. It is stored before the view exists, so onViewCreated can run it
     * later.
     */
    private String q = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view is still a child of the previous frame. Removing it here lets addView
        // below attach it to the new frame without Android rejecting a child that already has a
        // parent.
        if (frame != null){
            frame.removeAllViews();
            frame = null;
        }
        frame = new FrameLayout(getActivity());

        // The layout is inflated and initView runs only the first time. Later calls reuse the same
        // view together with its adapters.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.list_audio_file, container, false);
            initView(this.view);
        }

        frame.addView(view);
        return this.frame;
    }

    private void initView(View view) {
        // The App instance is kept for the YouTube click handler, which passes the result list to
        // it before starting the overlay service.
        application = (App) getContext().getApplicationContext();
        rcView = view.findViewById(R.id.rcView);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh is turned off because results are produced only by searches.
        swipeRefreshLayout.setEnabled(false);
        rcView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Library adapter for category 0. It reads listLibrary, which LibrarySearchTask refills in
        // place.
        listAudioViewLibraryAdapter = new ListAudioViewLibraryAdapter(getContext(), listLibrary, new ListAudioViewLibraryAdapterListener() {
            @Override
            public void onClick(final AudioData audioData) {
                // The play queue is every current search result, in display order, passed as ids.
                // Tapping the third of five results posts five ids with index 2.
                long[] ids = new long[listLibrary.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = listLibrary.get(i).getId();
                }
                EventBus.getDefault().post(new EventBusEvent("action_play_normal", ids, listLibrary.indexOf(audioData)));
                try {
                    // Records the tapped track as current. Any failure here is ignored, so
                    // playback is still requested.
                    Setting.getInstance(null).setCurrentSong(audioData.getId());
                } catch (Exception ex) {

                }
            }

            @Override
            public void onClickMore(final AudioData audioData) {
                LayoutInflater layoutInflater
                        = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View popupView = layoutInflater.inflate(R.layout.view_popup_list_library, null);
                final ImageView ivLove = popupView.findViewById(R.id.ivLove);
                TextView tvName = popupView.findViewById(R.id.tvName);
                // The favourite ids come from the app database. The database is read on a plain
                // thread, and the heart icon is set on the UI thread once the result is known.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            final String favoriteIds = ((MainActivity) getActivity()).getAppDatabase().playlistDao().getListFavorite();
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // An item counts as a favourite when its id is one of the
                                        // comma-joined ids getListFavorite returns.
                                        if (favoriteIds != null && !favoriteIds.equals("") && ("," + favoriteIds + ",").contains("," + audioData.getId() + ","))
                                            ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                                        else
                                            ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }
                    }
                }.start();

                // The name is set right away, while the icon state arrives later from the thread
                // above.
                tvName.setText(audioData.getDisplayName());
                popupView.findViewById(R.id.lnHidePopup).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                });
                popupView.findViewById(R.id.lnAddPlaylist).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioData == null)
                            return;
                        // The dialog lists the playlists returned by Playlist.getInstance with the
                        // three-argument form.
                        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext());
                        builderSingle.setTitle(getContext().getString(R.string.list_audio_library_popup_add_playlist));
                        builderSingle.setAdapter(new ArrayAdapter<Playlist>(getContext(), com.huyanh.base.R.layout.select_dialog_item_material, Playlist.getInstance(null, getContext(), false)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is fetched again on selection. If it has become shorter
                                // than the tapped index, the tap is ignored rather than reading
                                // past its end.
                                if (audioData == null || Playlist.getInstance(null, getContext(), false).size() <= which)
                                    return;
                                Playlist playlist = Playlist.getInstance(null, getContext(), false).get(which);
                                // The playlist records the new track itself, and the popup is
                                // closed after the confirmation toast.
                                playlist.append(audioData.getId());
                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + playlist.name, Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                        builderSingle.setCancelable(true);
                        builderSingle.create().show();
                    }
                });
                popupView.findViewById(R.id.lnMoveToFav).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioData == null)
                            return;
                        // Toggles favourite status off the UI thread, since it reads from and
                        // writes to the database through the playlists.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    MainActivity mainActivity = (MainActivity) getActivity();
                                    String favoriteIds = mainActivity.getAppDatabase().playlistDao().getListFavorite();
                                    // The ids are wrapped in commas so that only whole ids match.
                                    // With "3,17,42", id 17 finds ",17," in ",3,17,42,", while id
                                    // 1 does not match inside 17.
                                    if (favoriteIds == null || favoriteIds.equals("") || !("," + favoriteIds + ",").contains("," + audioData.getId() + ",")) {
                                        // The favourites playlist is found by comparing each name
                                        // with the localized favourite string. The first match is
                                        // updated and the loop stops.
                                        for (Playlist playlist : Playlist.getInstance(mainActivity.getAppDatabase().playlistDao(), getContext(), false)) {
                                            if (playlist.getName().equals(getString(R.string.playlist_name_favorite))) {
                                                playlist.append(audioData.getId());
                                                break;
                                            }
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                                                    Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                    } else {
                                        // Already a favourite, so the track is removed from that
                                        // same playlist instead.
                                        for (Playlist playlist : Playlist.getInstance(mainActivity.getAppDatabase().playlistDao(), getContext(), false)) {
                                            if (playlist.getName().equals(getString(R.string.playlist_name_favorite))) {
                                                playlist.remove(audioData.getId());
                                                break;
                                            }
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                                                    Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                                                } catch (Exception ex) {
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }.start();
                    }
                });
                // Sharing only shows a message, and the popup is left open.
                popupView.findViewById(R.id.lnShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_share_msg), Toast.LENGTH_SHORT).show();
                    }
                });
                popupView.findViewById(R.id.lnCancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null)
                            popupWindow.dismiss();
                    }
                });
                popupView.findViewById(R.id.lnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (audioData == null)
                            return;

                        // The confirmation cannot be dismissed by tapping outside because of
                        // setCancelable(false), so Yes or No must be chosen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getContext().getString(R.string.delete_dialog_confirm_title));
                        builder.setMessage(getContext().getString(R.string.delete_dialog_confirm_msg));
                        // No closes the dialog without changing anything. The popup has already
                        // been dismissed by then.
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The MediaStore row is removed first, then the file itself.
                                    // The canonical path is tried first and the plain path second
                                    // if the file still exists. Only after that is the item
                                    // dropped from the displayed results; the library is then read
                                    // again, and the home screen rebuilds from it when the search closes.
                                    Uri contentUri = ContentUris.withAppendedId(
                                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                            audioData.getId());
                                    getContext().getContentResolver().delete(contentUri, null, null);

                                    File fdelete = new File(audioData.getData());
                                    if (fdelete.exists()) {
                                        fdelete.getCanonicalFile().delete();
                                    }
                                    if (fdelete.exists()) {
                                        fdelete.delete();
                                    }
                                    // The removal uses the same AudioData object the popup was
                                    // built for, so the list entry found is the one that was
                                    // tapped.
                                    listLibrary.remove(audioData);
                                    listAudioViewLibraryAdapter.notifyDataSetChanged();
                                    DataHolder.Companion.getInstance().loadMusic(getContext());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                        // The popup closes as soon as the dialog appears, and the dialog stays on
                        // screen by itself.
                        popupWindow.dismiss();
                    }
                });
                // The popup fills the screen and is centered over rcView. Its anchor is only used
                // to reach a window token.
                popupWindow = new PopupWindow(
                        popupView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                popupWindow.showAtLocation(rcView, Gravity.CENTER, 0, 0);
                // Every way of closing the popup (hide, cancel, adding to a playlist, delete)
                // fires this listener, so the close event always pairs with the open event posted
                // below.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        EventBus.getDefault().post(new EventBusEvent("action_list_file_close_popup"));
                    }
                });
                EventBus.getDefault().post(new EventBusEvent("action_list_file_open_popup"));
            }
        });

        // Playlist adapter for category 2. Tapping a playlist opens its tracks, and file taps in
        // that screen are routed to onClickFile with type 0.
        listAudioViewPlaylistAdapter = new ListAudioViewPlaylistAdapter(getContext(), listPlaylist, new ListAudioViewPlaylistAdapterListener() {
            @Override
            public void onClick(Playlist playlist) {
                if (playlist == null)
                    return;
                // The favourites playlist opens ListMusicFragment with the "$$$" name. Any other
                // playlist passes its id as decimal text, which onClickFile case 0 parses back.
                if (playlist.getId() == Playlist.FAVORITE_ID) {
                    ListMusicFragment listMusicFragment = ListMusicFragment.Companion.newInstance(0, "$$$");
                    listMusicFragment.addOnClickFile(new FolderView.OnClickFile() {
                        @Override
                        public void onClick(@NotNull AudioData audioData, int type, @NotNull String name) {
                            onClickFile(audioData, type, name);
                        }
                    });
                    pushFragment((MainActivity) getActivity(), listMusicFragment);
                } else {
                    ListMusicFragment listMusicFragment = ListMusicFragment.Companion.newInstance(0, playlist.getId() + "");
                    listMusicFragment.addOnClickFile(new FolderView.OnClickFile() {
                        @Override
                        public void onClick(@NotNull AudioData audioData, int type, @NotNull String name) {
                            onClickFile(audioData, type, name);
                        }
                    });
                    pushFragment((MainActivity) getActivity(), listMusicFragment);
                }
            }

            // The overflow action on a playlist row does nothing on this screen.
            @Override
            public void onClickMore(View view, Playlist playlist) {

            }
        }, false);
        // Group adapter for categories 3 to 5. GroupSearchTask sets its type (1 folder, 2 artist,
        // 3 album), and that type is passed to ListMusicFragment. The same numbers select the
        // DataHolder map in onClickFile.
        listAudioView234Adapter = new ListAudioView234Adapter(getContext(), list234, 2, new ListAudioView234AdapterListener() {
            @Override
            public void onClick(ItemHome234 itemHome) {
                // The group's name is its key in the DataHolder map, which lets onClickFile look
                // the tracks up again.
                ListMusicFragment listMusicFragment = ListMusicFragment.Companion.newInstance(listAudioView234Adapter.getType(), itemHome.getName());
                listMusicFragment.addOnClickFile(new FolderView.OnClickFile() {
                    @Override
                    public void onClick(@NotNull AudioData audioData, int type, @NotNull String name) {
                        Log.d("type: " + type + " folder: " + name);
                        onClickFile(audioData, type, name);
                    }
                });
                pushFragment((MainActivity) getActivity(), listMusicFragment);
            }
        });

        // Adapter for saved YouTube history matches in category 1. It reads listYoutube, which
        // asyncYoutube refills.
        youtubeSearchAdapter = new YoutubeSearchAdapter(getContext(), listYoutube, new YoutubeSearchAdapterListener() {
            @Override
            public void onClick(int position) {
                // On API 23 and above without overlay permission, only the permission screen
                // opens. After the permission is granted, the user has to tap again to play.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getContext())) {
                    Intent intent = new Intent(getContext(), RequestDrawPermission.class);
                    startActivity(intent);
                    return;
                }
                // The whole current result list and the tapped position go to App before the
                // overlay service starts, so the service can step through the results.
                application.setupYoutubeList(listYoutube, position);
                Intent intent = new Intent(getContext(), OverlayServiceYoutube.class);
                getContext().startService(intent);
            }

            @Override
            public void onClickMore(int position) {
                // Removes one entry from the saved history. The entry is taken from the displayed
                // list before that list changes.
                ResultYoutubeV3.Search youtube = listYoutube.get(position);

                File file = new File(getContext().getFilesDir().getPath() + "/youtube/history.txt");
                try{
                    PlaylistYoutube playlistYoutube = new Gson().fromJson(BaseUtil.readTxtFile(file), PlaylistYoutube.class);
                    // Only the first history entry with the same video id is removed. The loop
                    // breaks right after removing it, so the iteration never continues over the
                    // changed list.
                    for (ResultYoutubeV3.Search search : playlistYoutube.getSearch()) {
                        if (youtube.getVideo_id().equals(search.getVideo_id())){
                            playlistYoutube.getSearch().remove(search);
                            break;
                        }
                    }
                    BaseUtil.writeTxtFile(file, new Gson().toJson(playlistYoutube));
                }catch (Exception ex){}
                // The remove is by index, so the entries after it move up by one. Removing
                // position 2 of 5 leaves four rows.
                listYoutube.remove(position);
                youtubeSearchAdapter.notifyDataSetChanged();

            }
        }, false);
    }

    /**
     * Rebuilds a play queue for a file tapped inside a pushed ListMusicFragment. It takes every
     * track in the same playlist or group in stored order, then posts their ids and the tapped
     * index.
     */
    private void onClickFile(@NotNull AudioData audioData, int type, @NotNull String name) {
        ArrayList<AudioData> list = new ArrayList<>();
        try {
            switch (type){
                case 0: {//playlist
                    // The name is either "$$$" or a decimal playlist id. Any other text makes
                    // parseLong throw, which is caught below and leaves the list empty.
                    for (Playlist playlist : Playlist.getInstance(null, getContext())) {
                        // "$$$" names the favourites entry.
                        if (playlist.getId() == ("$$$".equals(name) ? Playlist.FAVORITE_ID : Long.parseLong(name))){
                            list.addAll(playlist.listAudioData());
                            break;
                        }
                    }
                } break;
                case 1:{//folder
                    // Folder, artist and album names are keys into DataHolder's grouping maps. A
                    // missing key leaves the list empty instead of failing.
                    if (DataHolder.Companion.getInstance().getListMusicByFolder().get(name) != null)
                        list.addAll(DataHolder.Companion.getInstance().getListMusicByFolder().get(name) );
                } break;
                case 2:{//artist
                    if (DataHolder.Companion.getInstance().getListMusicByArtist().get(name) != null)
                        list.addAll(DataHolder.Companion.getInstance().getListMusicByArtist().get(name) );
                } break;
                case 3:{//album
                    if (DataHolder.Companion.getInstance().getListMusicByAlbum().get(name) != null)
                        list.addAll(DataHolder.Companion.getInstance().getListMusicByAlbum().get(name));
                } break;
            }
        }catch (Exception ex){
            Log.e("error onClickFile search ext local: "+ ex.getMessage());
        }

        // If no tracks were collected, this posts an empty id array. The index is then -1, since
        // indexOf finds nothing.
        long[] ids = new long[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getId();
        }
        int position = list.indexOf(audioData);
        EventBus.getDefault().post(new EventBusEvent("action_play_normal", ids, position));
        try{
            Setting.getInstance(null).setCurrentSong(audioData.getId());
        }catch (Exception ex){
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewCreated = true;
        searchLocal(q);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    /**
     * Safe to call at any point in the lifecycle: before the view exists, only the query is
     * stored.
     */
    public void search(String q){
        this.q = q;
        if (isViewCreated)
            searchLocal(q);
    }
    /**
     * Category must be set before search runs, because searchLocal reads it to pick the task.
     */
    public void changeCategory(int category, String q){
        this.q = q;
        this.category = category;
        search(q);
    }

    /**
     * The query is normalized with the same lower-case, removeAccent and removeSpecial steps each
     * task applies to names, so both sides are compared in the same form. An empty query matches
     * every name, because contains("") is always true.
     */
    private void searchLocal(String q) {
        try{
            q = BaseUtil.removeAccent(q.toLowerCase());
            q = BaseUtil.removeSpecial(q);
            // Category 0 searches the library, 1 the YouTube history, 2 the playlists. Every other
            // value goes to GroupSearchTask, which returns nothing for values outside 3 to 5.
            if (category == 0)  {//all
                new LibrarySearchTask().execute(q);
            }else if (category  == 1)
                new asyncYoutube().execute(q);
            else if (category  == 2)
                new PlaylistSearchTask().execute(q);
            else
                new GroupSearchTask().execute(q);
        }catch (Exception ex){}
    }

    /**
     * Filters every library track by display name, keeping DataHolder's sorted order in the
     * results.
     */
    class LibrarySearchTask extends AsyncTask<String,Void,ArrayList<AudioData>>{

        @Override
        protected ArrayList<AudioData> doInBackground(String... strings) {
            ArrayList<AudioData> list = new ArrayList<>();
            try{
                for (AudioData audioData : DataHolder.Companion.getInstance().getListMusicAllSorted()) {
                    String nameRemoveSpecial = BaseUtil.removeAccent(audioData.getDisplayName().toLowerCase());
                    nameRemoveSpecial = BaseUtil.removeSpecial(nameRemoveSpecial);
                    if (nameRemoveSpecial.contains(strings[0]))
                        list.add(audioData);
                }
            }catch (Exception ex){}
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<AudioData> audioData) {
            super.onPostExecute(audioData);
            listLibrary.clear();
            listLibrary.addAll(audioData);
            rcView.setAdapter(listAudioViewLibraryAdapter);
            listAudioViewLibraryAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Filters playlists by name. This task has no try block, unlike the other tasks.
     */
    class PlaylistSearchTask extends AsyncTask<String,Void,ArrayList<Playlist>>{

        @Override
        protected ArrayList<Playlist> doInBackground(String... strings) {
            ArrayList<Playlist> list = new ArrayList<>();
            for (Playlist playlist : Playlist.getInstance(null, getContext())) {
                String name = BaseUtil.removeAccent(playlist.getName().toLowerCase());
                name = BaseUtil.removeSpecial(name);
                if (name.contains(strings[0]))
                    list.add(playlist);
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Playlist> playlists) {
            super.onPostExecute(playlists);
            listPlaylist.clear();
            listPlaylist.addAll(playlists);
            rcView.setAdapter(listAudioViewPlaylistAdapter);
            listAudioViewPlaylistAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Filters the album, artist or folder keys in DataHolder by name. Groups whose map value is
     * null are skipped.
     */
    class GroupSearchTask extends AsyncTask<String,Void,ArrayList<ItemHome234>>{
        // adapter type: 1 folder, 2 artist, 3 album
        private int type = 2;
        @Override
        protected ArrayList<ItemHome234> doInBackground(String... strings) {
            ArrayList<ItemHome234> list = new ArrayList<>();
            switch (category){
                case 3:{//album
                    type = 3;
                    // Results follow the iteration order of the map's key set. Each match carries
                    // its full track list, so the row can show what the group holds.
                    for (String item : DataHolder.Companion.getInstance().getListMusicByAlbum().keySet()) {
                        if (BaseUtil.removeSpecial(BaseUtil.removeAccent(item.toLowerCase())).contains(strings[0])
                                && DataHolder.Companion.getInstance().getListMusicByAlbum().get(item) != null) {
                            ItemHome234 itemHome = new ItemHome234();
                            itemHome.setName(item);
                            itemHome.setList(DataHolder.Companion.getInstance().getListMusicByAlbum().get(item));

                            list.add(itemHome);
                        }
                    }
                } break;
                case 4:{//artist
                    type = 2;
                    for (String item : DataHolder.Companion.getInstance().getListMusicByArtist().keySet()) {
                        if (BaseUtil.removeSpecial(BaseUtil.removeAccent(item.toLowerCase())).contains(strings[0])
                                && DataHolder.Companion.getInstance().getListMusicByArtist().get(item) != null) {
                            ItemHome234 itemHome = new ItemHome234();
                            itemHome.setName(item);
                            itemHome.setList(DataHolder.Companion.getInstance().getListMusicByArtist().get(item));
                            list.add(itemHome);
                        }
                    }
                }break;
                case 5: {//folder
                    type = 1;
                    for (String item : DataHolder.Companion.getInstance().getListMusicByFolder().keySet()) {
                        if (BaseUtil.removeSpecial(BaseUtil.removeAccent(item.toLowerCase())).contains(strings[0])
                                && DataHolder.Companion.getInstance().getListMusicByFolder().get(item) != null) {
                            ItemHome234 itemHome = new ItemHome234();
                            itemHome.setName(item);
                            itemHome.setList(DataHolder.Companion.getInstance().getListMusicByFolder().get(item));

                            list.add(itemHome);
                        }
                    }
                }break;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> itemHome234s) {
            super.onPostExecute(itemHome234s);
            list234.clear();
            list234.addAll(itemHome234s);
            rcView.setAdapter(listAudioView234Adapter);
            listAudioView234Adapter.setType(type);
            listAudioView234Adapter.notifyDataSetChanged();
        }
    }
    /**
     * Searches the saved YouTube history file by entry name. Category 1 never goes over the
     * network.
     */
    class asyncYoutube extends AsyncTask<String, Void, ArrayList<ResultYoutubeV3.Search>> {
        @Override
        protected ArrayList<ResultYoutubeV3.Search> doInBackground(String... strings) {
            ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
            try {
                File file = new File(getContext().getFilesDir().getPath() + "/youtube/history.txt");
                // The whole history is parsed as one PlaylistYoutube JSON object. If the file is
                // missing or unreadable, the error is logged and the task returns an empty list.
                PlaylistYoutube playlist = new Gson().fromJson(BaseUtil.readTxtFile(file), PlaylistYoutube.class);
                for (ResultYoutubeV3.Search search : playlist.getSearch()) {
                    String nameRemoveSpecial = BaseUtil.removeAccent(search.getName().toLowerCase());
                    nameRemoveSpecial = BaseUtil.removeSpecial(nameRemoveSpecial);
                    if (nameRemoveSpecial.contains(strings[0])) {
                        list.add(search);
                    }
                }
            } catch (Exception e) {
                Log.e("error asyncYoutube seachExt: " + e.getMessage());
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ResultYoutubeV3.Search> searches) {
            super.onPostExecute(searches);
            listYoutube.clear();
            listYoutube.addAll(searches);
            rcView.setAdapter(youtubeSearchAdapter);
            youtubeSearchAdapter.notifyDataSetChanged();
        }
    }
}
