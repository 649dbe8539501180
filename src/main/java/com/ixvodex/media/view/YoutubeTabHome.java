/*
 * Shows the YouTube watch history, stored as JSON in files/youtube/history.txt, as a list and lets
 * the user play or delete entries. refreshData runs an AsyncTask that parses the file with Gson
 * off the main thread, then refills the shared list and notifies the adapter. Tapping an item
 * hands the whole list and the position to App and starts OverlayServiceYoutube, but only once
 * overlay permission is granted. The more action removes the entry both from the file and from the
 * displayed list.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.adapter.YoutubeSearchAdapter;
import com.ixvodex.media.adapter.YoutubeSearchAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;

import java.io.File;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class YoutubeTabHome extends FolderView {
    private App application;
    private RecyclerView rcView;
    private TextView tvNoData;
    private YoutubeSearchAdapter youtubeSearchAdapter;
    /**
     * This same list object is given to the adapter and is later cleared and refilled in place,
     * never reassigned.
     */
    private ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
    private ProgressBar pb;

    public YoutubeTabHome(Context context) {
        super(context);
        initView();
    }

    public YoutubeTabHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YoutubeTabHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        application = (App) getContext().getApplicationContext();
        View root = inflate(getContext(), R.layout.view_youtube_tab_home, null);
        addView(root, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        rcView = root.findViewById(R.id.view_youtube_tab_home_rcView);
        tvNoData = root.findViewById(R.id.view_youtube_tab_home_tvNoData);
        pb = root.findViewById(R.id.view_youtube_tab_home_pb);
        // Only the light theme overrides the empty-state text colour; the dark theme keeps the
        // colour from the layout.
        if (!application.isDarkTheme()) {
            tvNoData.setTextColor(ContextCompat.getColor(getContext(), R.color.theme_dar_color));
        }
        rcView.setLayoutManager(new LinearLayoutManager(getContext()));
        youtubeSearchAdapter = new YoutubeSearchAdapter(getContext(), list, new YoutubeSearchAdapterListener() {
            @Override
            public void onClick(int position) {
                // From Android M on, drawing over other apps needs a runtime grant; without it the
                // permission screen opens and playback does not start.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        Intent intent = new Intent(getContext(), RequestDrawPermission.class);
                        getContext().startActivity(intent);
                        return;
                    }
                }
                application.setupYoutubeList(list, position);
                Intent overlay = new Intent(getContext(), OverlayServiceYoutube.class);
                getContext().startService(overlay);
            }

            @Override
            public void onClickMore(int position) {
                ResultYoutubeV3.Search search = list.get(position);
                // Entries in the file are matched by video id, and only the first match is
                // removed.
                final File f = new File(getContext().getFilesDir().getPath() + "/youtube/history.txt");
                try {
                    PlaylistYoutube playlistYoutube = new Gson().fromJson(BaseUtil.readTxtFile(f), PlaylistYoutube.class);
                    for (ResultYoutubeV3.Search item : playlistYoutube.getSearch()) {
                        if (search.getVideo_id().equals(item.getVideo_id())) {
                            // Breaking right after remove stops the for-each loop from stepping
                            // over the changed list, which would throw
                            // ConcurrentModificationException.
                            playlistYoutube.getSearch().remove(item);
                            break;
                        }
                    }
                    // A failure in reading, parsing or writing is swallowed, yet the entry is
                    // still removed from the screen below, so it can reappear on the next refresh.
                    BaseUtil.writeTxtFile(f, new Gson().toJson(playlistYoutube));
                } catch (Exception e) {
                }
                list.remove(position);
                youtubeSearchAdapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
            }
        }, false);
        rcView.setAdapter(youtubeSearchAdapter);
        // Loading starts as soon as the view is built.
        refreshData();
    }

    public void refreshData() {
        Log.i("---- refreshData youtube tab home");
        new async().execute();
    }

    @Override
    public void setSelect(@NotNull String txtFolderName) {

    }

    @Override
    public int onClickBack() {
        return 0;
    }

    class async extends AsyncTask<Void, Void, ArrayList<ResultYoutubeV3.Search>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ResultYoutubeV3.Search> doInBackground(Void... voids) {
            // This local list shadows the field. A missing or unreadable file, or JSON without
            // entries, leaves it empty, and the tab then shows the no-data text.
            ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
            try {
                final File f = new File(getContext().getFilesDir().getPath() + "/youtube/history.txt");
                PlaylistYoutube playlistYoutube = new Gson().fromJson(BaseUtil.readTxtFile(f), PlaylistYoutube.class);
                list.addAll(playlistYoutube.getSearch());
            } catch (Exception e) {
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ResultYoutubeV3.Search> arr) {
            super.onPostExecute(arr);
            try {
                pb.setVisibility(View.GONE);
                // onPostExecute runs on the main thread, so the shared list is cleared and
                // refilled on the same thread where the adapter reads it.
                list.clear();
                list.addAll(arr);
                youtubeSearchAdapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    tvNoData.setVisibility(View.VISIBLE);
                } else {
                    tvNoData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }
}
