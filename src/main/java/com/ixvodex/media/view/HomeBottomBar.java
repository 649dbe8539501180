/*
 * Keeps one tab highlighted, forwards taps on the tabs and the centre button to a
 * HomeBottomBarListener by index, and passes playback display calls straight to its
 * HomeBottomBarCenter child. A tab tap first notifies the listener, then calls select. select
 * resets all four tabs to their plain look and applies the theme's selected icon and text colour
 * to one of them. A centre tap only notifies, so the highlight stays as it was. Construction
 * highlights the library tab, matching select(0), and in light theme also darkens the bar
 * background.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.BaseApplication;

/**
 * Bottom navigation with four tabs and a centre now-playing button. Tab indices: 0 library, 1 the
 * youtube view (held in ivYoutube/tvYoutube), 2 playlist, 3 album; the centre button reports 4.
 */
public class HomeBottomBar extends RelativeLayout {

    private ImageView ivLibrary;
    private ImageView ivPlaylist;
    private ImageView ivAlbum;
    private ImageView ivYoutube;
    private TextView tvLibrary;
    private TextView tvPlaylist;
    private TextView tvAlbum;
    private TextView tvYoutube;
    /**
     * Cast from the application context, and the source of the theme check and typefaces. The cast
     * fails unless the application context is a BaseApplication.
     */
    private BaseApplication application;
    private HomeBottomBarCenter bottomBarCenter;
    private LinearLayout llAll;

    public void setHomeBottomBarListener(HomeBottomBarListener homeBottomBarListener) {
        this.homeBottomBarListener = homeBottomBarListener;
    }

    /**
     * Null until setHomeBottomBarListener is called. Until then, taps still move the highlight but
     * are not reported.
     */
    private HomeBottomBarListener homeBottomBarListener;

    public HomeBottomBar(Context context) {
        super(context);
        initView();
    }

    public HomeBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Common setup for all constructors. Every child is looked up in the inflated view, so the
     * layout must contain each id. A missing id leaves a null field, and the later calls on it
     * throw.
     */
    private void initView() {
        application = (BaseApplication) getContext().getApplicationContext();
        View view = inflate(getContext(), R.layout.view_home_bottom_bar, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        llAll = view.findViewById(R.id.view_home_bottom_bar_all);
        ivLibrary = view.findViewById(R.id.view_home_bottom_bar_library_iv);
        ivPlaylist = view.findViewById(R.id.view_home_bottom_bar_playlist_iv);
        ivAlbum = view.findViewById(R.id.view_home_bottom_bar_album_iv);
        ivYoutube = view.findViewById(R.id.view_home_bottom_bar_youtube_iv);
        tvLibrary = view.findViewById(R.id.view_home_bottom_bar_library_tv);
        tvPlaylist = view.findViewById(R.id.view_home_bottom_bar_playlist_tv);
        tvAlbum = view.findViewById(R.id.view_home_bottom_bar_album_tv);
        tvYoutube = view.findViewById(R.id.view_home_bottom_bar_youtube_tv);

        tvLibrary.setTypeface(application.baseTypeface.getRegular());
        tvPlaylist.setTypeface(application.baseTypeface.getRegular());
        tvAlbum.setTypeface(application.baseTypeface.getRegular());
        tvYoutube.setTypeface(application.baseTypeface.getRegular());


        // The view found by this id is assigned to a HomeBottomBarCenter field, so the layout must
        // declare that class for this id or the assignment fails with a ClassCastException.
        bottomBarCenter = view.findViewById(R.id.view_home_bottom_bar_album_center);

        // Each tab handler reports before it highlights, so during onSelect the previous tab is
        // still drawn as selected.
        view.findViewById(R.id.view_home_bottom_bar_library).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBottomBarListener != null) {
                    homeBottomBarListener.onSelect(0);
                }
                select(0);
            }
        });
        view.findViewById(R.id.view_home_bottom_bar_youtube).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBottomBarListener != null) {
                    homeBottomBarListener.onSelect(1);
                }
                select(1);
            }
        });
        view.findViewById(R.id.view_home_bottom_bar_playlist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBottomBarListener != null) {
                    homeBottomBarListener.onSelect(2);
                }
                select(2);
            }
        });
        view.findViewById(R.id.view_home_bottom_bar_album).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBottomBarListener != null) {
                    homeBottomBarListener.onSelect(3);
                }
                select(3);
            }
        });

        bottomBarCenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (homeBottomBarListener != null) {
                    homeBottomBarListener.onSelect(4);
                }
            }
        });

        // Mirrors select(0) for the first frame. The black40 background is set only here, and
        // select neither repeats nor undoes it.
        if (application.isDarkTheme()) {
            ivLibrary.setImageResource(R.drawable.ext_ic_bottom_library_selected);
            tvLibrary.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
        } else {
            ivLibrary.setImageResource(R.drawable.ext_ic_bottom_library_selected_dark);
            tvLibrary.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
            llAll.setBackgroundColor(ContextCompat.getColor(getContext(), com.huyanh.base.R.color.black40));
        }


    }

    /**
     * Delegates to the centre view, which loads path as a circular thumbnail and falls back to a
     * song icon if loading fails.
     */
    public void updateThumbnail(String path) {
        bottomBarCenter.updateThumbnail(path);
    }

    /**
     * Passed through unchanged. The centre view ignores a negative current or a non-positive max.
     */
    public void updateDuration(long current, long max) {
        bottomBarCenter.updateDuration(current, max);
    }

    /**
     * Delegates. The rotation starts after a delay inside the centre view, and endAnimation
     * cancels one that is still pending.
     */
    public void startAnimation() {
        bottomBarCenter.startAnimation();
    }

    public void endAnimation() {
        bottomBarCenter.endAnimation();
    }

    /**
     * The unselected resources are the same in both themes, so no theme check is needed here. Only
     * the selected look differs by theme.
     */
    private void resetButton() {
        ivLibrary.setImageResource(R.drawable.ext_ic_bottom_library);
        ivPlaylist.setImageResource(R.drawable.ext_ic_bottom_playlist);
        ivAlbum.setImageResource(R.drawable.ext_ic_bottom_album);
        ivYoutube.setImageResource(R.drawable.ext_ic_bottom_youtube);
        tvLibrary.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        tvPlaylist.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        tvAlbum.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
        tvYoutube.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color));
    }

    /**
     * Values 0 to 3 leave exactly one tab highlighted. Any other value, including 4 from the
     * centre button, matches no case and leaves every tab plain. For example, select(2) resets all
     * tabs, then gives the playlist icon and text the selected look for the current theme.
     */
    public void select(int position) {
        resetButton();
        switch (position) {
            case 0:
                if (application.isDarkTheme()) {
                    ivLibrary.setImageResource(R.drawable.ext_ic_bottom_library_selected);
                    tvLibrary.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    ivLibrary.setImageResource(R.drawable.ext_ic_bottom_library_selected_dark);
                    tvLibrary.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 1:
                if (application.isDarkTheme()) {
                    ivYoutube.setImageResource(R.drawable.ext_ic_bottom_youtube_selected);
                    tvYoutube.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    ivYoutube.setImageResource(R.drawable.ext_ic_bottom_youtube_selected_dark);
                    tvYoutube.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 2:
                if (application.isDarkTheme()) {
                    ivPlaylist.setImageResource(R.drawable.ext_ic_bottom_playlist_selected);
                    tvPlaylist.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    ivPlaylist.setImageResource(R.drawable.ext_ic_bottom_playlist_selected_dark);
                    tvPlaylist.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;
            case 3:
                if (application.isDarkTheme()) {
                    ivAlbum.setImageResource(R.drawable.ext_ic_bottom_album_selected);
                    tvAlbum.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected));
                } else {
                    ivAlbum.setImageResource(R.drawable.ext_ic_bottom_album_selected_dark);
                    tvAlbum.setTextColor(ContextCompat.getColor(getContext(), R.color.bottom_bar_text_color_selected_dark));
                }
                break;

        }
    }
}
