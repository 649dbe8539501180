/*
 * Lists the device's videos so the user can pick one to convert, and filters that list by name.
 * start loads every video from MediaStore on a background thread into the application-wide list
 * from App.getList. It then copies that list on the UI thread into videoItemsUsing, the list the
 * adapter shows. Each search runs a SearchAsync task that filters the application list and puts
 * the matches into videoItemsUsing, so the shared list stays complete while the shown one changes.
 * Tapping a row starts VideoConverter with that VideoItem as the videoItem extra.
 */
package com.ixvodex.media.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.adapter.VideoAdapter;
import com.ixvodex.media.adapter.VideoAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class SelectVideoConvert extends BaseActivity{
    private VideoAdapter videoAdapter;
    /**
     * Backing list handed to VideoAdapter. Loading and searching clear and refill it in place
     * instead of assigning a new list, so the adapter keeps working on the same object.
     */
    private ArrayList<VideoItem> videoItemsUsing;
    private TextView tvNoData, tvTitle;
    private ProgressBar pb;
    private App application;
    private ImageView ivSearch;
    private EditText etSearch;
    /**
     * The most recent search task. It stays null until the search text first changes, and start
     * uses that to decide whether a search must run again after loading.
     */
    private SearchAsync searchAsync = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoItemsUsing = new ArrayList<>();
        // Keeps the screen on and hides the status bar while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_video_converter);

        application = (App) baseApplication;

        pb = findViewById(R.id.activity_video_pb);
        tvNoData = findViewById(R.id.activity_video_tvNoData);
        videoAdapter = new VideoAdapter(baseActivity, videoItemsUsing, new VideoAdapterListener() {
            @Override
            public void onClick(int position) {
                // The position is checked against the current size because a search may have
                // refilled the list since the row was bound; an out-of-range tap is ignored.
                if (videoItemsUsing.size() > position) {
                    Intent intent = new Intent(baseActivity, VideoConverter.class);
                    intent.putExtra("videoItem", videoItemsUsing.get(position));
                    startActivity(intent);
                }
            }
        }, false);

        RecyclerView recyclerView = findViewById(R.id.activity_video_rcView);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseActivity));
        recyclerView.setAdapter(videoAdapter);

        tvTitle = findViewById(R.id.activity_select_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());

        ImageView ivBack = findViewById(R.id.activity_select_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ivSearch = findViewById(R.id.activity_select_video_converter_actionbar_ivSearch);
        etSearch = findViewById(R.id.activity_select_video_converter_actionbar_etSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!etSearch.isShown()) {
                    showSearch();
                } else {
                    goneSearch();
                }
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Cancelling the unfinished task stops a stale query from overwriting newer
                // results, because a cancelled AsyncTask never reaches onPostExecute.
                if (searchAsync != null && !searchAsync.isCancelled()) {
                    searchAsync.cancel(true);
                }
                searchAsync = new SearchAsync(SelectVideoConvert.this);
                // The query is lowercased and passed through removeSpecial and removeAccent, the
                // same steps doInBackground applies to each display name, so both sides are
                // compared in the same form.
                searchAsync.execute(BaseUtil.removeAccent(BaseUtil.removeSpecial(etSearch.getText().toString().toLowerCase())));
            }
        });

        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
            tvTitle.setTextColor(application.getColorDark());
            etSearch.setTextColor(application.getColorDark());
            tvNoData.setTextColor(application.getColorDark());
        }

        // Loading starts only after every view and listener above is set up, because the UI-thread
        // step in start uses them.
        start();
    }

    @SuppressLint("Recycle")
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 400 ms before querying; if the wait is interrupted, the exception is
                    // swallowed and the load goes on.
                    Thread.sleep(400);
                } catch (Exception e) {
                }
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                };
                // The projection order fixes the cursor indexes read below: 0 is the id, 1 the
                // data path, 2 album, 3 artist, 4 display name, 5 duration and 6 size. Rows come
                // back sorted by display name in ascending order.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DISPLAY_NAME + " ASC");
                if (cursor != null) {
                    // The shared list is cleared only when the query returned a cursor. If the
                    // cursor is null, the list keeps its old contents and those are shown.
                    application.getList().clear();
                    if (cursor.moveToFirst()) {
                        do {
                            application.getList().add(new VideoItem(
                                    cursor.getLong(0),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getString(3),
                                    cursor.getString(4),
                                    cursor.getLong(5),
                                    cursor.getLong(6)
                            ));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips all view updates if the activity was destroyed while the thread
                        // was running.
                        if (isDestroyed()) return;
                        videoItemsUsing.clear();
                        videoItemsUsing.addAll(application.getList());

                        // An empty result shows the no-data text in place of an empty list.
                        if (videoItemsUsing.size() == 0) tvNoData.setVisibility(View.VISIBLE);
                        else tvNoData.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        videoAdapter.notifyDataSetChanged();
                        // A search typed before the load filtered the list as it was then, so it
                        // runs again on the loaded list.
                        if (searchAsync != null) {
                            searchAsync = new SearchAsync(SelectVideoConvert.this);
                            searchAsync.execute(BaseUtil.removeAccent(BaseUtil.removeSpecial(etSearch.getText().toString().toLowerCase())));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Closes the search field and restores the title. Setting the text to empty runs the watcher
     * with an empty query, which every name contains, so the full list comes back.
     */
    public void goneSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

        if (application.isDarkTheme()) ivSearch.setImageResource(R.drawable.ic_search_white_48dp);
        else ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
    }

    /**
     * Opens the search field with an empty query, focuses it and forces the soft keyboard up. The
     * icon switches to a close icon, so the next tap on it calls goneSearch.
     */
    public void showSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        if (application.isDarkTheme()) ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
        else ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
    }

    /**
     * Filters the application list off the UI thread. It reaches the activity only through a
     * WeakReference, and results are applied only while the activity can still be reached.
     */
    class SearchAsync extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        private WeakReference<SelectVideoConvert> weakReference;

        SearchAsync(SelectVideoConvert activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... strings) {
            ArrayList<VideoItem> matches = new ArrayList<>();
            // Reads the shared application list rather than videoItemsUsing, so each query is
            // matched against every loaded video and not against the last filtered set. For
            // example, a display name "Holiday" becomes "holiday" and matches the query "day".
            for (VideoItem videoItem : application.getList()) {
                // Items without a display name always match
                if (TextUtils.isEmpty(videoItem.getDisplayName())
                        || (BaseUtil.removeAccent(BaseUtil.removeSpecial(videoItem.getDisplayName().toLowerCase())))
                        .contains(strings[0]))
                    matches.add(videoItem);
            }
            return matches;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videoItems) {
            super.onPostExecute(videoItems);
            // A null here means the activity has been collected, and the results are dropped.
            SelectVideoConvert activity = weakReference.get();
            if (activity != null) {
                Log.d("mainActivity còn nguyên");
                // Replaces the shown list in place, then notifies the adapter so the rows are
                // redrawn.
                activity.videoItemsUsing.clear();
                activity.videoItemsUsing.addAll(videoItems);
                activity.videoAdapter.notifyDataSetChanged();
            } else Log.i("mất cmn mainActivity rồi");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Logging only: it prints the keys of DataHolder's music-by-folder map and the size of
            // the entry for the AudioConverted folder under the public Music directory.
            Log.d("key set: " + DataHolder.Companion.getInstance().getListMusicByFolder().keySet());
            Log.d("size folder converted: " + Objects.requireNonNull(
                    DataHolder.Companion.getInstance().getListMusicByFolder().get(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).
                                    getAbsolutePath() + "/AudioConverted")).size());
        } catch (Exception e) {
            // requireNonNull throws when that folder has no entry. The catch turns that, or any
            // other failure, into an error log so onResume still completes.
            Log.e("error resume: " + e.getMessage());
        }
    }
}
