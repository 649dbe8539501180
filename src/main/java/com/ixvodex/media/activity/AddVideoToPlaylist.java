/*
 * Lets the user pick which videos a stored playlist holds, then writes the picked set back to that
 * playlist. The playlist's current videos load as checked rows in list. Typing fetches
 * suggestions, and a suggestion or the search key runs a search. The search asks a configured
 * server first and, if that gives nothing, loads a YouTube results page in a hidden WebView and
 * parses its HTML. Checked search results are merged into list by video id. Tapping tvAdd clears
 * the playlist and re-adds every checked entry of list.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.adapter.YoutubeAddVideoAdapter;
import com.ixvodex.media.adapter.YoutubeAddVideoAdapterListener;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapter;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.UtilJS;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Playlist;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

public class AddVideoToPlaylist extends BaseActivity {
    private TextView tvAdd;
    private RecyclerView rcView;
    /**
     * Holds the playlist's videos, all checked at start, plus any search results checked since;
     * the add counter and the save step read only this list.
     */
    private ArrayList<ItemYoutubeExt> list = new ArrayList<>();
    private YoutubeAddVideoAdapter youtubeAddVideoAdapter;
    /**
     * Holds the rows of the latest search; each finished search replaces its whole contents.
     */
    private ArrayList<ItemYoutubeExt> listSearch = new ArrayList<>();
    private YoutubeAddVideoAdapter youtubeAddVideoAdapterSearch;
    /**
     * Set in onCreate to the stored playlist whose id matches the intent extra; if none matches,
     * the activity closes.
     */
    private Playlist playlist;
    private ImageView ivSearch;
    private AppCompatEditText et;
    private ProgressBar pb;
    private TextView tvNoData;
    private RelativeLayout rlAll;
    /**
     * Never added to the layout; it only loads the YouTube results page when the server search
     * returns nothing.
     */
    private WebView browser;
    private AppCompatButton btTryAgain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);

        tvAdd = findViewById(R.id.activity_add_video_tvAdd);
        rcView = findViewById(R.id.activity_add_video_rcView);
        ivSearch = findViewById(R.id.activity_add_video_actionbar_ivSearch);
        et = findViewById(R.id.activity_add_video_actionbar_et);
        pb = findViewById(R.id.activity_add_video_pb);
        tvNoData = findViewById(R.id.activity_add_video_tvNoData);
        rlAll = findViewById(R.id.activity_add_video_rlAll);
        btTryAgain = findViewById(R.id.activity_add_video_btTryAgain);

        ImageView ivBack = findViewById(R.id.activity_add_video_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Falls back to id 1 if the intent carries no extras, because the exception from the
        // missing Bundle is swallowed.
        long id = 1;
        try {
            id = getIntent().getExtras().getLong("playlistId");
        } catch (Exception ignore) {
        }
        // Builds the Room database and takes the first playlist from Playlist.getInstance whose id
        // equals the requested one.
        for (Playlist playlist : Playlist.getInstance(Room.databaseBuilder(baseActivity,
                AppDatabase.class, "database").build().playlistDao(), baseActivity, true)) {
            if (playlist.getId() == id) {
                this.playlist = playlist;
                break;
            }
        }
        if (playlist == null) {
            // Return right after closing, so none of the setup below runs with a null playlist.
            onBackPressed();
            return;
        }
        // Existing videos are wrapped as checked, so the counter first shows the playlist's
        // current size.
        for (ResultYoutubeV3.Search search : playlist.getAllYoutubeItems(this)) {
            this.list.add(new ItemYoutubeExt(search, true));
        }

        updateTvAdd();
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving rebuilds the playlist from scratch: for list [a checked, b unchecked, c
                // checked] the playlist ends up holding a then c, in list order.
                playlist.removeAllItems(baseActivity);
                for (ItemYoutubeExt ext : list) {
                    if (ext.isChecked()) {
                        playlist.addYoutubeItems(baseActivity, ext.getItem());
                    }
                }
                // RESULT_OK tells the calling screen that the playlist contents may have changed.
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        // A tapped suggestion becomes the search text. setText runs first and can fire the
        // TextWatcher, which starts a new suggestion task; cancelling afterwards stops that task
        // from putting the suggestion adapter back over the search results.
        youtubeSearchSuggestionAdapter = new YoutubeSearchSuggestionAdapter(baseActivity, listSuggestion, new YoutubeSearchSuggestionAdapterListener() {
            @Override
            public void onClick(String s) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                try {
                    et.setText(s);
                    et.setSelection(s.length());
                    if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                        asyncSuggestion.cancel(true);
                    }
                } catch (Exception ignore) {
                }
                new asyncSearch(s).execute();
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        youtubeAddVideoAdapter = new YoutubeAddVideoAdapter(baseActivity, list, new YoutubeAddVideoAdapterListener() {
            @Override
            public void onClick(int position) {
                // Unchecking only clears the flag. The row stays in list and on screen, and save
                // skips it.
                list.get(position).setChecked(!list.get(position).isChecked());
                youtubeAddVideoAdapter.notifyDataSetChanged();
                updateTvAdd();
            }

            @Override
            public void onClick(final int position, float x, float y, float offsetX, float offsetY) {
                list.get(position).setChecked(!list.get(position).isChecked());
                youtubeAddVideoAdapter.notifyDataSetChanged();
                if (list.get(position).isChecked()) {
                    final ImageView ivThumbnail = new ImageView(baseActivity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(baseActivity).load(list.get(position).getItem().getThumbnail_disc()).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube)).into(ivThumbnail);
                    ivThumbnail.setX(x + offsetX);
                    ivThumbnail.setY(y + offsetY + BaseUtil.genpx(baseActivity, 56));
                    // The thumbnail is a temporary child of rlAll and is removed in
                    // onAnimationEnd, so repeated taps do not leave views behind.
                    rlAll.addView(ivThumbnail, layoutParams);
                    ivThumbnail.animate().translationX(tvAdd.getX()).translationY(tvAdd.getY()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rlAll.removeView(ivThumbnail);
                            updateTvAdd();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                } else {
                    updateTvAdd();
                }
            }
        });
        rcView.setAdapter(youtubeAddVideoAdapter);

        // Search rows differ from playlist rows: checking must also put the item into list, and
        // unchecking must take it out again, because save and the counter read only list.
        youtubeAddVideoAdapterSearch = new YoutubeAddVideoAdapter(baseActivity, listSearch, new YoutubeAddVideoAdapterListener() {
            @Override
            public void onClick(int position) {
                listSearch.get(position).setChecked(!listSearch.get(position).isChecked());
                youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                if (!listSearch.get(position).isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        // Matching is by video id, not by object, and only the first match is
                        // removed. Checking puts the same ItemYoutubeExt instance into list, so
                        // both lists then share one checked flag.
                        if (list.get(i).getItem().getVideo_id().equals(listSearch.get(position).getItem().getVideo_id())) {
                            list.remove(i);
                            break;
                        }
                    }
                } else {
                    // addToList stores this same object, so a later toggle in either adapter
                    // changes the flag both lists see.
                    addToList(listSearch.get(position));
                }
                updateTvAdd();
            }

            @Override
            public void onClick(final int position, float x, float y, float offsetX, float offsetY) {
                listSearch.get(position).setChecked(!listSearch.get(position).isChecked());
                youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                if (!listSearch.get(position).isChecked()) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getItem().getVideo_id().equals(listSearch.get(position).getItem().getVideo_id())) {
                            list.remove(i);
                            break;
                        }
                    }
                } else {
                    addToList(listSearch.get(position));
                }
                // This animation is the same as the playlist one, except the image has no
                // placeholder and it aims at tvAdd's horizontal centre.
                if (listSearch.get(position).isChecked()) {
                    final ImageView ivThumbnail = new ImageView(baseActivity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(baseActivity).load(listSearch.get(position).getItem().getThumbnail_disc()).apply(RequestOptions.centerCropTransform()).into(ivThumbnail);
                    ivThumbnail.setX(x + offsetX);
                    ivThumbnail.setY(y + offsetY + BaseUtil.genpx(baseActivity, 56));
                    rlAll.addView(ivThumbnail, layoutParams);
                    // Adding half of tvAdd's width makes the thumbnail head for the button's
                    // middle, not its left edge.
                    ivThumbnail.animate().translationX(tvAdd.getX() + tvAdd.getWidth() / 2f).translationY(tvAdd.getY()).alpha(0).setDuration(600).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rlAll.removeView(ivThumbnail);
                            updateTvAdd();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                } else {
                    updateTvAdd();
                }
            }
        });

        // The icon works as a three-way toggle. An unfocused field gets focus and the keyboard. A
        // focused field with text is cleared. A focused empty field loses focus, gets the search
        // icon back and hides the keyboard.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et.isFocused()) {
                    if (et.getText().toString().isEmpty()) {
                        et.clearFocus();
                        if (baseApplication.isDarkTheme()) {
                            ivSearch.setImageResource(R.drawable.icon_search);
                        } else {
                            ivSearch.setImageResource(R.drawable.icon_search_dark);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    } else {
                        // Clearing while focused lets the TextWatcher see empty text and put the
                        // playlist adapter back.
                        et.setText("");
                    }
                } else {
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while the field lacks focus are ignored, such as the reset in the
                // focus listener, so they start no suggestion request.
                if (et.isFocused()) {
                    String search = et.getText().toString();
                    if (TextUtils.isEmpty(search)) {
                        rcView.setAdapter(youtubeAddVideoAdapter);
                    } else {
                        // Each keystroke cancels the previous suggestion task before starting a
                        // new one. Only the newest task can publish rows, because onPostExecute
                        // checks isCancelled.
                        if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                            asyncSuggestion.cancel(true);
                        }
                        asyncSuggestion = new asyncSuggestion();
                        asyncSuggestion.execute(et.getText().toString());
                    }
                }
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The search action is consumed even when the field is empty; it starts a search
                // only when there is text.
                if (id == EditorInfo.IME_ACTION_SEARCH) {
                    if (!et.getText().toString().isEmpty()) {
                        if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                            asyncSuggestion.cancel(true);
                        }
                        new asyncSearch(et.getText().toString()).execute();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus shows a close icon. Losing focus restores the theme's search icon, hides
                // the keyboard and empties the field.
                if (hasFocus) {
                    if (baseApplication.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
                    } else {
                        ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
                    }
                } else {
                    if (baseApplication.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.icon_search);
                    } else {
                        ivSearch.setImageResource(R.drawable.icon_search_dark);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    et.setText("");
                }
            }
        });

        // JavaScript is enabled and MyJavaScriptInterface is exposed as HTMLOUT, so the script
        // injected in onPageFinished can hand the page markup back to Java.
        browser = new WebView(baseActivity);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Pass the loaded page's HTML back to MyJavaScriptInterface.processHTML
                browser.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // A failed page load ends the search with an empty result list plus the no-data
                // view and retry button; a failed image or script of the page does not.
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;
                try {
                    pb.setVisibility(View.GONE);
                    listSearch.clear();
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                    tvNoData.setVisibility(View.VISIBLE);
                    btTryAgain.setVisibility(View.VISIBLE);
                } catch (Exception ignore) {
                }
            }
        });

        // Retry repeats the search with whatever text the field holds now.
        btTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et != null) {
                    new asyncSearch(et.getText().toString()).execute();
                }
            }
        });

        // The layout's default icons and colours are kept for the dark theme; the light theme
        // swaps in dark icons and the app's dark text colour.
        if (!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivSearch.setImageResource(R.drawable.icon_search_dark);
            et.setTextColor(baseApplication.getColorDark());
            tvNoData.setTextColor(baseApplication.getColorDark());
        }
    }

    /**
     * Receives the results page HTML from the injected script and turns it into unchecked search
     * rows.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Parsed here into found; listSearch, which the adapter reads, changes on the UI thread.
            final ArrayList<ItemYoutubeExt> found = new ArrayList<>();
            try {
                ArrayList<Object> jsArgs = new ArrayList<>();
                // The arguments to runJs are a UtilJS instance followed by the HTML, and the
                // result is cast to a list of searches. A null result or any exception leaves
                // found empty, which shows the no-data view and retry button.
                jsArgs.add(new UtilJS());
                jsArgs.add(html);
                ArrayList<ResultYoutubeV3.Search> videos = (ArrayList<ResultYoutubeV3.Search>) ((App) baseApplication).runJs("parseHTML", jsArgs);
                if (videos != null) {
                    for (ResultYoutubeV3.Search search : videos) {
                        found.add(new ItemYoutubeExt(search, false));
                    }
                }
            } catch (Exception ex) {
                Log.e("error parse youtube html: " + ex.getMessage());
            }
            // JavascriptInterface methods are not called on the UI thread, so every list and view
            // change is posted to it.
            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listSearch.clear();
                    listSearch.addAll(found);
                    pb.setVisibility(View.GONE);
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                    if (listSearch.size() == 0) {
                        tvNoData.setVisibility(View.VISIBLE);
                        btTryAgain.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        btTryAgain.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Runs a search for q. It builds rows off the UI thread, then either shows them or hands the
     * query to the WebView fallback.
     */
    class asyncSearch extends AsyncTask<Void, Void, ArrayList<ItemYoutubeExt>> {
        /**
         * Holds the query text given to the constructor; doInBackground and the WebView fallback
         * URL both encode it.
         */
        private String q = "";

        public asyncSearch(String q) {
            this.q = q;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the no-data state from any earlier search and shows progress. Progress stays
            // visible until onPostExecute, processHTML or onReceivedError hides it.
            tvNoData.setVisibility(View.GONE);
            btTryAgain.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ItemYoutubeExt> doInBackground(Void... voids) {
            ArrayList<ItemYoutubeExt> result = new ArrayList<>();
            // The server is asked only when search_option is 2. Any other value returns an empty
            // list, which sends onPostExecute straight to the WebView fallback.
            if (baseApplication.baseConfig.getSearch_option() == 2) {
                try {
                    // Picks a random host on each search. An empty host list makes nextInt throw;
                    // the catch below swallows it, and the search falls back to the WebView.
                    String host = baseApplication.baseConfig.getList_host().get(new Random().nextInt(baseApplication.baseConfig.getList_host().size()));
                    // The query is URL-encoded as UTF-8, so spaces and symbols reach the server
                    // intact.
                    String url = host + "/android/apps/parse_html/search.php?q=" + URLEncoder.encode(q, "UTF-8");
                    Log.d("url Search: " + url);
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    Response response = baseApplication.okHttpClient.newCall(request).execute();
                    // A non-success status or a null Gson result leaves result empty, which also
                    // leads to the WebView fallback.
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();
                        ResultYoutubeV3 resultYoutubeV3 = new Gson().fromJson(responseString, ResultYoutubeV3.class);
                        if (resultYoutubeV3 != null) {
                            for (ResultYoutubeV3.Search search : resultYoutubeV3.getSearch()) {
                                result.add(new ItemYoutubeExt(search, false));
                            }
                        }
                    }
                    response.close();
                } catch (Exception ex) {
                    Log.e("error search video youtube api v3: " + ex.getMessage());
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemYoutubeExt> result) {
            super.onPostExecute(result);
            try {
                // A non-empty server result replaces listSearch and swaps in the search adapter.
                // An empty one leaves the progress bar showing while the page loads.
                if (result.size() > 0) {
                    pb.setVisibility(View.GONE);
                    listSearch.clear();
                    listSearch.addAll(result);
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                } else {
                    // No server result: load the YouTube results page and parse it in the WebView
                    Log.v("server null. chuyen sang request youtube tu client");
                    browser.loadUrl("https://www.youtube.com/results?search_query=" + URLEncoder.encode(q, "UTF-8"));
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Fetches search suggestions for the text typed so far and shows them as rows in rcView.
     */
    class asyncSuggestion extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
            btTryAgain.setVisibility(View.GONE);

        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> result = new ArrayList<>();
            try {
                Request request = new Request.Builder()
                        .url("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&output=youtube&q=" + URLEncoder.encode(strings[0], "UTF-8"))
                        .build();
                Response response = baseApplication.okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    JSONArray jsonArray = new JSONArray(json);
                    // The response is read as a JSON array whose element 1 is an array of strings.
                    // For example, ["cat",["cat videos","cat song"]] yields two suggestions.
                    JSONArray suggestions = jsonArray.getJSONArray(1);
                    for (int i = 0; i < suggestions.length(); i++) {
                        result.add(suggestions.getString(i));
                    }
                }
                response.close();
            } catch (Exception ex) {
                Log.e("error suggest search: " + ex.getMessage());
            }
            // If the request fails or returns nothing, the typed text itself becomes the only
            // suggestion, so the user can still tap it to search.
            if (result.size() == 0) {
                result.add(strings[0]);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task. This
            // check also keeps stale results out if a cancel arrives just before delivery.
            if (!isCancelled()) {
                listSuggestion.clear();
                listSuggestion.addAll(strings);
                // The adapter is attached only once per run of typing; later keystrokes just
                // refresh the rows already attached.
                if (!(rcView.getAdapter() instanceof YoutubeSearchSuggestionAdapter)) {
                    rcView.setAdapter(youtubeSearchSuggestionAdapter);
                }
                youtubeSearchSuggestionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Puts a checked search result into list. A video that list already holds is replaced in its
     * place, so saving does not add it twice.
     */
    private void addToList(ItemYoutubeExt item) {
        // Scans list for the first entry whose video id equals the item's. If i reaches
        // list.size(), the video is not in list yet.
        int i = 0;
        while (i < list.size() && !list.get(i).getItem().getVideo_id().equals(item.getItem().getVideo_id())) i++;
        // With list ids [a, b, c], an item with id b replaces index 1, and an item with id d is
        // appended at index 3.
        if (i < list.size()) list.set(i, item);
        else list.add(item);
    }

    /**
     * Filled by asyncSuggestion and read by youtubeSearchSuggestionAdapter; it is cleared and
     * refilled on each delivered suggestion result.
     */
    private ArrayList<String> listSuggestion = new ArrayList<>();
    private YoutubeSearchSuggestionAdapter youtubeSearchSuggestionAdapter;
    /**
     * Keeps the latest suggestion task so the TextWatcher, the search key and a suggestion tap can
     * cancel it.
     */
    private asyncSuggestion asyncSuggestion = null;

    /**
     * Counts checked entries in list only, and listSearch is not read. A checked search row counts
     * because addToList put the same object into list.
     */
    private void updateTvAdd() {
        int checked = 0;
        for (ItemYoutubeExt itemYoutube : list) {
            if (itemYoutube.isChecked()) {
                checked++;
            }
        }
        if (tvAdd != null) {
            // The count replaces the token xxxxxx in the add_song_text_add string, so with 3
            // checked entries the button shows that text with 3 in its place.
            tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx", checked + ""));
        }
    }
}
