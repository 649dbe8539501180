/*
 * Fragment that shows YouTube search results and hands a chosen result to the overlay player.
 * search stores the query and starts asyncSearch once the view exists. asyncSearch first asks a
 * configured server for results. When that yields nothing, it loads the YouTube results page into
 * an off-screen WebView. When the page finishes loading, injected JavaScript passes the page HTML
 * to MyJavaScriptInterface.processHTML. That method runs the parseHTML script through App.runJs
 * and publishes the parsed items to list on the UI thread. Tapping an item copies list into App's
 * queue and starts OverlayServiceYoutube. The more button opens a popup for favorites and
 * playlists.
 */
package com.ixvodex.media.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.adapter.YoutubeSearchAdapter;
import com.ixvodex.media.adapter.YoutubeSearchAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.UtilJS;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.utils.EventBusEvent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SearchExtYoutube extends BaseFragment {
    private App application;
    private RecyclerView rcView;
    private TextView tvNoData;
    private ProgressBar pb;
    private WebView browser;
    private AppCompatButton btTryAgain;
    private YoutubeSearchAdapter youtubeSearchAdapter;
    /**
     * Shared by the adapter, the playback click, the popup and both result paths. It is only
     * modified on the UI thread.
     */
    private ArrayList<ResultYoutubeV3.Search> list = new ArrayList<>();
    /**
     * Holds only the most recently opened item popup, which the buttons inside it dismiss.
     */
    private PopupWindow popupWindow = null;
    private boolean isViewCreated = false;//check xem view này đã hiển thị lên chưa
    /**
     * Last query asked for. It is kept even when the view is missing, so onViewCreated and the
     * retry button can run it later.
     */
    private String q = "";
    private FrameLayout frame;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across view recreation. It is wrapped in a fresh FrameLayout
        // each time, after being detached from the old frame, because addView throws when a view
        // still has a parent.
        if (frame != null) {
            frame.removeAllViews();
            frame = null;
        }
        frame = new FrameLayout(getActivity());
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_searchext_youtube, container, false);
            initView(view);
        }
        frame.addView(view);
        return frame;
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView(View view) {
        application = (App) getContext().getApplicationContext();

        rcView = view.findViewById(R.id.activity_youtube_search_rcView);
        tvNoData = view.findViewById(R.id.activity_youtube_search_tvNoData);
        pb = view.findViewById(R.id.activity_youtube_search_pb);
        btTryAgain = view.findViewById(R.id.activity_youtube_search_btTryAgain);

        rcView.setLayoutManager(new LinearLayoutManager(getContext()));
        youtubeSearchAdapter = new YoutubeSearchAdapter(getContext(), list, new YoutubeSearchAdapterListener() {
            @Override
            public void onClick(int position) {
                // Without overlay permission on Android 6.0 and later, the user is sent to
                // RequestDrawPermission and nothing plays. Playback needs another tap after
                // permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(getContext())) {
                        Intent i = new Intent(getContext(), RequestDrawPermission.class);
                        startActivity(i);
                        return;
                    }
                }
                // Copies the current results into App's queue, starting at the tapped item, before
                // the service starts, so the service finds the queue ready.
                application.setupYoutubeList(list, position);
                Intent intent = new Intent(getContext(), OverlayServiceYoutube.class);
                getContext().startService(intent);
            }

            @Override
            public void onClickMore(int position) {
                // Guards against a stale position from a list that was cleared or refilled after
                // the row was drawn.
                if (position >= list.size()) return;
                final ResultYoutubeV3.Search searchItem = list.get(position);

                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                @SuppressLint("InflateParams") final View popupView = layoutInflater.inflate(R.layout.view_popup_list_library, null);
                final ImageView ivLove = popupView.findViewById(R.id.view_popup_list_library_ivLove);
                final TextView tvTitle = popupView.findViewById(R.id.view_popup_list_library_tvTitle);
                View tvDownload = popupView.findViewById(R.id.view_popup_list_library_tvDownload);
                View tvRename = popupView.findViewById(R.id.view_popup_list_library_tvRename);
                // In this popup, download and rename are hidden for search results; only favorite,
                // add-to-playlist and close are offered.
                tvDownload.setVisibility(View.GONE);
                tvRename.setVisibility(View.GONE);
                try {
                    // The heart icon shows whether the item is already a favorite. If the check
                    // throws, the icon keeps its layout default.
                    if (Playlist.checkYoutubeFavorite(getContext(), searchItem)) {
                        ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                    } else {
                        ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                    }
                } catch (Exception e) {

                }
                tvTitle.setText(searchItem.getName());

                popupView.findViewById(R.id.view_popup_list_library_ivClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null) popupWindow.dismiss();
                    }
                });
                popupView.findViewById(R.id.view_popup_list_library_tvAddPlaylist).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchItem == null) return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(getContext().getString(R.string.list_audio_library_popup_add_playlist));
                        final ArrayAdapter<Playlist> arrayAdapter = new ArrayAdapter<Playlist>(getContext(), com.huyanh.base.R.layout.select_dialog_item_material, Playlist.getInstance(null, getContext(), true));
                        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                if (searchItem == null) {
                                    return;
                                }
                                // Playlist.getInstance is asked again and its size checked before
                                // indexing, so a position past the end returns instead of
                                // throwing.
                                if (Playlist.getInstance(null, getContext(), true).size() <= position) {
                                    return;
                                }
                                Playlist playlist = Playlist.getInstance(null, getContext(), true).get(position);
                                playlist.addYoutubeItems(getContext(), searchItem);
                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + playlist.name, Toast.LENGTH_SHORT).show();
                                popupWindow.dismiss();
                            }
                        });
                        builder.setCancelable(true);
                        builder.create().show();
                    }
                });

                popupView.findViewById(R.id.view_popup_list_library_tvLove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (searchItem == null) return;
                        try {
                            // Toggles the favorite state: an item that is a favorite is removed,
                            // any other is added, and the icon and toast follow the new state.
                            if (Playlist.checkYoutubeFavorite(getContext(), searchItem)) {
                                Playlist.removeYoutubeFavorite(getContext(), searchItem);
                                ivLove.setImageResource(R.drawable.ic_favorite_border_black_48dp);
                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                            } else {
                                Playlist.addYoutubeFavorite(getContext(), searchItem);
                                ivLove.setImageResource(R.drawable.ic_favorite_black_48dp);
                                Toast.makeText(getContext(), getContext().getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                // This button only closes the popup.
                popupView.findViewById(R.id.view_popup_list_library_tvDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (popupWindow != null) popupWindow.dismiss();
                    }
                });
                // Full-screen popup centered over the results list.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
                popupWindow.showAtLocation(rcView, Gravity.CENTER, 0, 0);
                // The open event is posted after the popup is shown, and the close event on any
                // dismissal, so other components receiving these events see both.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        EventBus.getDefault().post(new EventBusEvent("action_list_file_close_popup"));
                    }
                });
                EventBus.getDefault().post(new EventBusEvent("action_list_file_open_popup"));
            }
        }, true);
        rcView.setAdapter(youtubeSearchAdapter);

        browser = new WebView(getActivity());
        // JavaScript must be on for the injected javascript: URL in onPageFinished to run. The
        // WebView is never added to a layout and is used only to fetch and render the results
        // page.
        browser.getSettings().setJavaScriptEnabled(true);
        // The name HTMLOUT must match window.HTMLOUT in the script injected in onPageFinished.
        browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Sends the page's full html markup, wrapped in a head tag, to processHTML on the
                // Java side. That call is the only way fallback results reach the list.
                browser.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed results page ends the search; a failed image or script does not.
                if (!request.isForMainFrame()) return;
                try {
                    // Shows the no-data message and the retry button, and hides the progress bar.
                    pb.setVisibility(View.GONE);
                    rcView.setAdapter(youtubeSearchAdapter);
                    youtubeSearchAdapter.notifyDataSetChanged();
                    list.clear();
                    tvNoData.setVisibility(View.VISIBLE);
                    btTryAgain.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        });

        btTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the stored query, again starting with the server lookup.
                new asyncSearch().execute(q);
            }
        });
        if (!application.isDarkTheme()) {
            // Gives the no-data text a readable color on the light theme.
            tvNoData.setTextColor(application.getColorDark());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the view as ready and runs any query that arrived before it existed.
        isViewCreated = true;
        if (!q.isEmpty()) new asyncSearch().execute(q);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops search from starting tasks while no view exists; the query is still kept in q.
        isViewCreated = false;
    }

    public void search(String query) {
        q = query;
        // An empty query only clears nothing and starts nothing; it is stored in q.
        if (isViewCreated && !query.isEmpty()) {
            new asyncSearch().execute(q);
        }
    }

    /**
     * One search pass. onPreExecute and onPostExecute run on the UI thread and doInBackground runs
     * on a worker thread. An empty result always falls through to the WebView fallback.
     */
    class asyncSearch extends AsyncTask<String, Void, ArrayList<ResultYoutubeV3.Search>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides error views and shows the progress bar. The bar stays visible until one of the
            // result paths hides it.
            tvNoData.setVisibility(View.GONE);
            btTryAgain.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<ResultYoutubeV3.Search> doInBackground(final String... strings) {
            ArrayList<ResultYoutubeV3.Search> results = new ArrayList<>();
            // The server lookup runs only when search_option is 2. With any other value, the
            // result is empty and the WebView fallback handles the whole search.
            if (application.baseConfig.getSearch_option() == 2) {
                try {
                    // Spreads requests over the configured hosts by picking one at random. The
                    // query is URL-encoded in UTF-8, so "lo fi" becomes "lo+fi".
                    String url = application.baseConfig.getList_host().get(new Random().nextInt(application.baseConfig.getList_host().size())) + "/android/apps/parse_html/search.php?q=" + URLEncoder.encode(strings[0], "UTF-8");
                    Log.d("url Search: " + url);
                    Request request = new Request.Builder().url(url).build();
                    Response response = application.okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // A failed HTTP status, a null parse or any exception leaves results
                        // empty, which sends onPostExecute down the fallback path.
                        ResultYoutubeV3 resultYoutube = new Gson().fromJson(response.body().string(), ResultYoutubeV3.class);
                        if (resultYoutube != null) {
                            results.addAll(resultYoutube.getSearch());
                        }
                    }
                    response.close();
                } catch (Exception e) {
                    Log.e("error search video youtube api v3: " + e.getMessage());
                }
            }
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<ResultYoutubeV3.Search> results) {
            super.onPostExecute(results);
            try {
                // Server results replace the list directly, and the WebView is not used.
                if (results.size() > 0) {
                    pb.setVisibility(View.GONE);
                    rcView.setAdapter(youtubeSearchAdapter);
                    list.clear();
                    list.addAll(results);
                    youtubeSearchAdapter.notifyDataSetChanged();
                } else {
                    Log.v("server null. chuyen sang request youtube tu client");
                    //nếu kết quả trả về là null thì lấy dữ liệu le client
                    browser.loadUrl("https://www.youtube.com/results?search_query=" + URLEncoder.encode(q, "UTF-8"));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Object exposed to the page's JavaScript. WebView calls its methods on its own background
     * thread, not on the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Parsed here into found; list, which the adapter reads, changes on the UI thread.
            final ArrayList<ResultYoutubeV3.Search> found = new ArrayList<>();
            try {
                // parseHTML receives a UtilJS helper as its first argument and the page HTML as
                // its second.
                ArrayList<Object> jsArgs = new ArrayList<>();
                jsArgs.add(new UtilJS());
                jsArgs.add(html);
                // runJs returns null on any script failure, so that case and an exception both
                // publish an empty found list.
                ArrayList parsed = (ArrayList) application.runJs("parseHTML", jsArgs);
                if (parsed != null)
                    found.addAll(parsed);
            } catch (Exception e) {
                Log.e("error parse youtube html: " + e.getMessage());
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new parse fully replaces earlier results. An empty outcome shows the
                    // no-data message and the retry button.
                    list.clear();
                    list.addAll(found);
                    pb.setVisibility(View.GONE);
                    rcView.setAdapter(youtubeSearchAdapter);
                    youtubeSearchAdapter.notifyDataSetChanged();
                    if (list.size() == 0) {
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

}
