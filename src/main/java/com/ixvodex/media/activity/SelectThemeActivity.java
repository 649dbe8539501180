/*
 * Lets the user pick one of the app's themes from paged pages, previews the chosen theme in a demo
 * image and saves the choice through Settings. The ViewpagerSelectTheme adapter handles the pages,
 * and its onSelect callback updates currentPosition and the preview. Nothing is stored until a Set
 * control is tapped. A boolean intent extra named showBack picks between two flows. With it, the
 * action bar and a reload overlay are shown, and confirming saves the theme and then restarts the
 * whole app process. Without it, a bottom Set button saves the theme, opens MainActivity and
 * closes this screen.
 */
package com.ixvodex.media.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.adapter.ViewpagerSelectTheme;
import com.ixvodex.media.adapter.ViewpagerSelectThemeListener;
import com.ixvodex.media.manager.Settings;
import com.rd.PageIndicatorView;

public class SelectThemeActivity extends BaseActivity{
    private ImageView ivBack, ivDemo;
    private TextView tvSet, tvActionbarSet;
    private RelativeLayout rlActionbar, rlReload;
    private PageIndicatorView pageIndicatorView;
    private ViewPager vp;
    /**
     * Index of the theme currently chosen on screen. It starts from the saved Settings value and
     * changes on each adapter selection, and only the Set and Reload handlers write it back to
     * Settings.
     */
    private int currentPosition;
    private ViewpagerSelectTheme viewpagerSelectTheme;
    private ProgressBar pb;
    /**
     * Read from the showBack extra in onCreate; it stays false when the intent carries no extras.
     */
    private boolean showBack;
    private CardView cvCancel, cvReload;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showBack = false;
        setContentView(R.layout.activity_select_theme);
        rlActionbar = findViewById(R.id.activity_select_theme_actionbar);
        pageIndicatorView = findViewById(R.id.activity_select_theme_indicator);
        vp = findViewById(R.id.activity_select_theme_vp);
        rlReload = findViewById(R.id.activity_select_theme_reload);
        // Tapping the overlay itself dismisses it without saving, the same as the Cancel button.
        rlReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });

        cvReload = findViewById(R.id.activity_select_theme_cvReload);
        cvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
                // The theme is saved before the process is killed, so the restarted app starts
                // with the new position already stored.
                Settings.setPositionTheme(currentPosition);
                // The progress bar stays on screen through the one-second delay that comes before
                // the restart below.
                pb.setVisibility(View.VISIBLE);

                // Schedule MainActivity and kill the process so the new theme applies on restart
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent restartIntent = new Intent(baseActivity, MainActivity.class);
                        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same
                        // request code, so the alarm always carries this fresh intent.
                        PendingIntent pendingIntent = PendingIntent.getActivity(baseActivity, 123456, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // RTC with the current time makes the alarm due at once. It is set before
                        // System.exit, so the system rather than this process starts MainActivity
                        // after the exit.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
                        System.exit(0);
                    }
                }, 1000);
            }
        });
        cvCancel = findViewById(R.id.activity_select_theme_cvCancel);
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });
        pb = findViewById(R.id.activity_select_theme_pb);
        ivBack = findViewById(R.id.activity_select_theme_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvSet = findViewById(R.id.activity_select_theme_tvSet);
        tvSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In this flow the theme is saved, Settings.checkFirstShowPolicy is called, and
                // MainActivity is started as a new activity while this one finishes. The reload
                // path instead restarts the process and does not call checkFirstShowPolicy.
                Settings.setPositionTheme(currentPosition);
                Settings.checkFirstShowPolicy();
                startActivity(new Intent(baseActivity, MainActivity.class));
                finish();
            }
        });

        tvActionbarSet = findViewById(R.id.activity_select_theme_actionbar_tvSet);
        tvActionbarSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The top Set button only opens the confirmation overlay; the saving happens in
                // its Reload button.
                rlReload.setVisibility(View.VISIBLE);
            }
        });
        ivDemo = findViewById(R.id.activity_select_theme_ivDemo);

        // Both checks are needed because getExtras returns null when the intent has no extras.
        if (getIntent() != null && getIntent().getExtras() != null) {
            showBack = getIntent().getExtras().getBoolean("showBack", false);
        }
        if (showBack) {
            ivBack.setVisibility(View.VISIBLE);
            tvSet.setVisibility(View.GONE);
            tvActionbarSet.setVisibility(View.VISIBLE);
            // The cast assumes the indicator's parent is a RelativeLayout. The added rule pins the
            // indicator to the bottom of that parent only in this mode.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pageIndicatorView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pageIndicatorView.setLayoutParams(lp);
        } else {
            // Without showBack the whole action bar is hidden, back arrow and top Set included,
            // and the bottom Set button becomes the save control.
            rlActionbar.setVisibility(View.GONE);
            tvSet.setVisibility(View.VISIBLE);
        }

        // This must be read before the page selection and the initIvDemo call at the end of
        // onCreate, because both use it.
        currentPosition = Settings.getPositionTheme();

        // For light themes the dark arrow icon and the dark title colour replace the layout
        // defaults.
        if (!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ((TextView) findViewById(R.id.activity_select_theme_tvTitle))
                    .setTextColor(baseApplication.getColorDark());
        }

        viewpagerSelectTheme = new ViewpagerSelectTheme(baseActivity);
        viewpagerSelectTheme.setViewpagerSelectThemeListener(new ViewpagerSelectThemeListener() {
            @Override
            public void onSelect(int position) {
                // Only the local choice and the preview change here; Settings keeps the old theme
                // until a Set is confirmed.
                currentPosition = position;
                initIvDemo();
            }
        });
        vp.setAdapter(viewpagerSelectTheme);
        pageIndicatorView.setViewPager(vp);

        // Each page holds six themes
        if (currentPosition <= 5) {
            // Opens on the page holding the saved theme. Positions 0–5 go to page 0, 6–11 to page
            // 1, 12–17 to page 2 and anything higher to page 3, so a saved position of 13 opens
            // page 2.
            vp.setCurrentItem(0);
        } else if (currentPosition <= 11) {
            vp.setCurrentItem(1);
        } else if (currentPosition <= 17) {
            vp.setCurrentItem(2);
        } else {
            vp.setCurrentItem(3);
        }

        // Shows the preview for the saved theme before the user selects anything.
        initIvDemo();
    }

    /**
     * Maps each theme index from 0 to 23 to its demo drawable. Any other index matches no case and
     * leaves the current image unchanged.
     */
    private void initIvDemo() {
        switch (currentPosition) {
            case 0:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_0);
                break;
            case 1:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_1);
                break;
            case 2:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_2);
                break;
            case 3:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_3);
                break;
            case 4:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_4);
                break;
            case 5:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_5);
                break;
            case 6:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_6);
                break;
            case 7:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_7);
                break;
            case 8:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_8);
                break;
            case 9:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_9);
                break;
            case 10:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_10);
                break;
            case 11:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_11);
                break;
            case 12:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_12);
                break;
            case 13:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_13);
                break;
            case 14:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_14);
                break;
            case 15:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_15);
                break;
            case 16:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_16);
                break;
            case 17:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_17);
                break;
            case 18:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_18);
                break;
            case 19:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_19);
                break;
            case 20:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_20);
                break;
            case 21:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_21);
                break;
            case 22:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_22);
                break;
            case 23:
                ivDemo.setImageResource(com.huyanh.base.R.drawable.theme_demo_23);
                break;
        }
    }
}
