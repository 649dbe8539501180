/*
 * Builds a side menu panel that inflates its layout, gives its labels the app's regular typeface,
 * and wires each row either to an action it runs itself (share, rate, feedback, policy page, theme
 * picker, purchase screen) or to a SlideMenuListener callback. Two switches mirror the
 * headset-unplug pause and keep-screen-on values held in Setting. A main-thread Runnable, first
 * posted a second after construction, fills in the hosting MainActivity, the Setting instance and
 * the playback service, then copies the stored values onto the switches. Until all three are
 * present, the shared switch listener ignores changes.
 */
package com.ixvodex.media.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.activity.SelectThemeActivity;
import com.ixvodex.media.manager.DialogRateManager;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.purchase.InAppBillingActivity;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.setting.model.Setting;

public class SlideMenu extends RelativeLayout {
    /**
     * Set by the runnable, not by the constructors, so it stays null until the first run; the rate
     * and feedback rows use getContext instead.
     */
    private MainActivity activity;
    /**
     * Read from Setting.getInstance(null) in the runnable; an exception there leaves it null,
     * which schedules another attempt.
     */
    private Setting setting;
    private SwitchCompat swHeadset, swScreen;
    private TextView tvHeadset, tvScreen;
    private BaseApplication application;
    /**
     * Read at click time by each forwarding row, so it can be set or replaced after construction;
     * while it is null those rows do nothing.
     */
    @Nullable
    private SlideMenuListener slideMenuListener;
    /**
     * Bound to the main looper so the runnable touches the switches on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // Retries every second until the activity, settings and playback service are available
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The cast means the menu must be hosted by a MainActivity; any other context type
            // throws ClassCastException here.
            activity = (MainActivity) getContext();
            try {
                // Exceptions are swallowed so that a Setting that is not ready yet just leads to
                // another attempt a second later.
                setting = Setting.getInstance(null);
            } catch (Exception e) {
            }

            // Fetched on every run, so a service that becomes available later is picked up on a
            // later attempt.
            mService = activity.getMService();
            if (activity == null || setting == null || mService == null) {
                // No attempt limit: it reposts once per second until all three references are
                // non-null.
                handler.postDelayed(this, 1000);
            } else {
                // If the stored value differs from the switch, setChecked fires the shared
                // listener, which now passes its null checks and writes the same value back; for
                // the screen switch it also calls keepScreenOn.
                swHeadset.setChecked(setting.pausePauseWhenHeadsetPlugOut);
                swScreen.setChecked(setting.alwaysScreenOn);
            }
        }
    };

    public void setSlideMenuListener(@Nullable SlideMenuListener slideMenuListener) {
        this.slideMenuListener = slideMenuListener;
    }

    /**
     * Used here only as a readiness gate: the runnable and the switch listener test it for null
     * but never call it.
     */
    private IMediaPlaybackService mService;

    /**
     * Each of the three constructors ends in initView, so the menu is built the same way whether
     * created in code or inflated from XML.
     */
    public SlideMenu(Context context) {
        super(context);
        initView();
    }

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SlideMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // The application object must be a BaseApplication; its baseTypeface supplies the regular
        // font for every label below.
        application = (BaseApplication) getContext().getApplicationContext();
        final View view = inflate(getContext(), R.layout.view_slide_menu, null);
        // The layout is inflated with a null root and then added here with MATCH_PARENT in both
        // directions, so it fills the menu.
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tvHeadset = view.findViewById(R.id.view_slide_menu_tvHeadset);
        tvScreen = view.findViewById(R.id.view_slide_menu_tvScreen);
        tvHeadset.setTypeface(application.baseTypeface.getRegular());
        tvScreen.setTypeface(application.baseTypeface.getRegular());
        swHeadset = view.findViewById(R.id.view_slide_menu_swHeadset);
        swScreen = view.findViewById(R.id.view_slide_menu_swScreen);
        // One listener serves both switches and tells them apart by identity; a toggle made before
        // the runnable has found activity, setting and mService is not stored, although the switch
        // still shows the new state.
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (activity == null || setting == null || mService == null) {
                    return;
                }
                if (buttonView == swHeadset) {
                    setting.setPausePauseWhenHeadsetPlugOut(isChecked);
                    return;
                }

                if (buttonView == swScreen) {
                    setting.setAlwaysScreenOn(isChecked);
                    // Passes the value read back from setting rather than isChecked, so the window
                    // flag follows what the setter stored.
                    activity.keepScreenOn(setting.alwaysScreenOn);
                }
            }
        };
        swHeadset.setOnCheckedChangeListener(onCheckedChangeListener);
        swScreen.setOnCheckedChangeListener(onCheckedChangeListener);

        TextView tvUpgrade = view.findViewById(R.id.view_slide_menu_tvUpgrade);
        TextView tvVideo = view.findViewById(R.id.view_slide_menu_tvVideo);
        TextView tvVideoConverter = view.findViewById(R.id.view_slide_menu_video_converter_tv);
        TextView tvAudioConverted = view.findViewById(R.id.view_slide_menu_audio_converted_tv);
        TextView tvFeedback = view.findViewById(R.id.view_slide_menu_tvFeedback);
        TextView tvVersion = view.findViewById(R.id.view_slide_menu_tvVersion);
        TextView tvShare = view.findViewById(R.id.view_slide_menu_tvShare);
        TextView tvRate = view.findViewById(R.id.view_slide_menu_tvRate);
        TextView tvPolicy = view.findViewById(R.id.view_slide_menu_tvPolicy);
        tvUpgrade.setTypeface(application.baseTypeface.getRegular());
        tvVideo.setTypeface(application.baseTypeface.getRegular());
        tvVideoConverter.setTypeface(application.baseTypeface.getRegular());
        ((TextView) view.findViewById(R.id.view_slide_menu_tvVideo)).setTypeface(application.baseTypeface.getRegular());
        tvAudioConverted.setTypeface(application.baseTypeface.getRegular());
        tvFeedback.setTypeface(application.baseTypeface.getRegular());
        tvVersion.setTypeface(application.baseTypeface.getRegular());
        tvShare.setTypeface(application.baseTypeface.getRegular());
        tvRate.setTypeface(application.baseTypeface.getRegular());
        tvPolicy.setTypeface(application.baseTypeface.getRegular());
        ((TextView) view.findViewById(R.id.view_slide_menu_tvTheme)).setTypeface(application.baseTypeface.getRegular());
        // If the lookup fails, the label shows the prefix followed by an empty version.
        tvVersion.setText("Version: " + getVersionAppName(getContext()));

        view.findViewById(R.id.view_slide_menu_share).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseUtil.shareText(getContext(), "Let me recommend you this application", getContext().getString(R.string.app_name), "Choose one");
            }
        });
        view.findViewById(R.id.view_slide_menu_rate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rate and feedback dialogs need an Activity; from any other context the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    DialogRateManager.show((Activity) getContext());
                }
            }
        });
        // Checked once when the view is built: an owned premium item hides the row; a purchase
        // made while this view exists does not hide it until the view is built again.
        if (Settings.isPurChase("upgrade_premium")) {
            view.findViewById(R.id.view_slide_menu_upgrade).setVisibility(GONE);
        } else {
            view.findViewById(R.id.view_slide_menu_upgrade).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), InAppBillingActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }
        view.findViewById(R.id.view_slide_menu_feedback).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    DialogRateManager.showFeedback((Activity) getContext());
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_policy).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUtil.gotoUrl(getContext(), "http://sdk.policy-host.example/android/apps/policy/apps.php?id=4");
            }
        });

        // This row and the next three only forward to the listener; what happens on each tap is up
        // to whoever registered it.
        view.findViewById(R.id.view_slide_menu_video).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickVideo();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_video_converter).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converter();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_audio_converted).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickMp3Converted();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_artist).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideMenuListener != null) {
                    slideMenuListener.onClickArtist();
                }
            }
        });
        view.findViewById(R.id.view_slide_menu_theme).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SelectThemeActivity.class);
                intent.putExtra("showBack", true);
                getContext().startActivity(intent);
            }
        });
        // The first readiness check runs one second after construction; until a run finds
        // everything ready, the switches keep their layout defaults.
        handler.postDelayed(runnable,1000);
    }


    /**
     * Returns versionName for the calling package from the package manager, or an empty string if
     * the lookup throws.
     */
    public static String getVersionAppName(Context context) {
        String versionApp = "";
        try {
            versionApp = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return versionApp;
    }
}
