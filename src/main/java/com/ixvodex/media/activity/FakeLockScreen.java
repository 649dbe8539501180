/*
 * Shows a music-control screen over the keyguard for the YouTube player held by
 * OverlayServiceYoutube, with a clock, date, track title, spinning thumbnail, seek bar and
 * transport buttons. onCreate wires each control to that player and to the shared Setting
 * instance, then onPostCreate starts updateTime, a one-second main-thread loop that refreshes the
 * clock, date and progress and dims the screen once touch has been idle for a few ticks. The touch
 * listener and that loop share ticksSinceTouch and the window's brightness override. Player state
 * changes arrive as EventBus events only between onStart and onStop, and a stop event or an upward
 * swipe past a third of the screen height closes the activity.
 */
package com.ixvodex.media.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.ImageViewDisc;
import com.ixvodex.media.view.OffScreenDialog;
import com.ixvodex.media.view.OffScreenDialogListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FakeLockScreen extends BaseActivity {

    /**
     * The base application cast to App in onCreate; it supplies the typefaces, theme colours,
     * screen height and the current YouTube item.
     */
    private App application;

    private TextView tvTime;
    private TextView tvDate;
    private TextView tvCurrentTime;
    private TextView tvTotalTime;
    private TextView tvTitle;
    private TextView tvChannel;
    private TextView tvSlide;

    /**
     * Y of the last ACTION_DOWN on the root layout; ACTION_MOVE and ACTION_UP measure the drag
     * from it.
     */
    private float yDown;

    private ImageView ivShuffle;
    private ImageView ivRepeat;
    private ImageView ivPlayPause;
    private ImageView ivPrev;
    private ImageView ivNext;

    private ImageViewDisc ivThumbnail;
    private ImageView ivDiscQue;
    private ImageView ivSlide;

    /**
     * Found in onCreate; its visibility is set from the launching intent's extra.
     */
    private OffScreenDialog offScreenDialog;

    /**
     * Ticks of updateTime since the last finger lift. ACTION_UP sets it to 0 and the screen dims
     * when it reaches exactly 4; ACTION_DOWN and the starting value both use 10, which is already
     * past 4, so counting up from there never triggers the dim while a finger is down or before
     * the first lift.
     */
    private int ticksSinceTouch = 10;

    private RelativeLayout rlMove;

    private SeekBar seekBar;

    /**
     * Cached in onCreate; the dialog callback and updateTime fetch it again if it is null before
     * changing brightness.
     */
    private Window window;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        window = getWindow();
        // These flags let the window show above the keyguard, dismiss a non-secure keyguard, wake
        // the screen and keep it on; brightness is then lowered separately through
        // screenBrightness.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_fake_lockscreen);
        application = ((App) baseApplication);

        // Only this call passes a DAO to Setting.getInstance; every later call in this class
        // passes null. A failure here is swallowed, and each later call sits in its own try block.
        try {
            Setting.getInstance(Room.databaseBuilder(getApplicationContext(), AppDatabase.class
                    , "database").build().settingDao());
        } catch (Exception e) {
        }

        tvSlide = findViewById(R.id.fake_lockscreen_tvSlide);
        tvSlide.setTypeface(application.baseTypeface.getMedium());

        ivSlide = findViewById(R.id.fake_lockscreen_ivSlide);
        // Looping hint on the slide arrow; onDestroy cancels it.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        ivSlide.startAnimation(animation);

        rlMove = findViewById(R.id.fake_screen_rlMove);
        // Drag-to-unlock over the whole screen: rlMove follows an upward drag, and lifting the
        // finger either finishes the activity or springs rlMove back.
        findViewById(R.id.fake_screen_rlAll).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        ticksSinceTouch = 0;
                        // Upward motion gives a negative difference. With heightPixels 1920 the
                        // threshold is -640: down at 1500 and up at 800 gives -700, so the
                        // activity finishes; up at 1000 gives -500, so rlMove animates back to 0
                        // over 200 ms. ACTION_CANCEL is treated the same as a lift.
                        if ((motionEvent.getY() - yDown) < (-application.heightPixels / 3)) {
                            finish();
                        } else {
                            rlMove.animate().translationY(0).setDuration(200).start();
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is down the counter is parked past 4 so updateTime cannot
                        // dim mid-gesture, and the brightness override is lifted at once.
                        ticksSinceTouch = 10;
                        try {
                            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                            // Removing the per-window brightness override lets the system
                            // brightness apply again. BRIGHTNESS_OVERRIDE_OFF elsewhere in this
                            // class means the darkest level.
                            layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                            getWindow().setAttributes(layoutParams);
                        } catch (Exception e) {
                        }
                        yDown = motionEvent.getY();
                        // Returning true on ACTION_DOWN claims the gesture so the MOVE and UP
                        // events reach this listener; the other branches return false.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = motionEvent.getY();
                        // Downward drags are clamped at 0, so rlMove only ever moves up.
                        if (currentY >= yDown) {
                            rlMove.setTranslationY(0);
                        } else {
                            rlMove.setTranslationY(currentY - yDown);
                        }
                        break;
                }
                return false;
            }
        });

        ivPlayPause = findViewById(R.id.fake_lockscreen_ivPlayPause);
        // Toggles the player by its tracked state. This listener does not change the icon;
        // onMessageEvent does when a state-change event arrives. Failures, such as a null static
        // service field, are swallowed.
        ivPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                            .getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                    } else {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                    }
                } catch (Exception e) {
                }
            }
        });

        ivPrev = findViewById(R.id.fake_lockscreen_ivPrev);
        ivNext = findViewById(R.id.fake_lockscreen_ivNext);

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                } catch (Exception e) {
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                } catch (Exception e) {
                }
            }
        });

        ivShuffle = findViewById(R.id.fake_lockscreen_controller_btnShuffle);
        ivRepeat = findViewById(R.id.btnRepeat);
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any non-zero shuffleMode counts as on; a click writes 0 or 1 and sets the
                    // matching icon and toast.
                    if (Setting.getInstance(null).shuffleMode != 0) {
                        Setting.getInstance(null).setShuffleMode(0);
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_off_notif), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Setting.getInstance(null).setShuffleMode(1);
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        Toast.makeText(baseActivity, getString(R.string.shuffle_on_notif), Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                }
            }
        });

        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Repeat mode cycles 0, 1, 2, 0. The switch re-reads the stored value, so 1
                    // shows loop-one, 2 shows loop-all, and 0 or any other value shows no-loop.
                    int repeatModeState = (Setting.getInstance(null).repeatMode + 1)
                            % 3;
                    Setting.getInstance(null).setRepeatMode(repeatModeState);
                    switch (Setting.getInstance(null).repeatMode) {
                        case 2:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            Toast.makeText(baseActivity, getString(R.string.repeat_all_notif), Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        case 1:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            Toast.makeText(baseActivity, getString(R.string.repeat_current_notif), Toast.LENGTH_SHORT)
                                    .show();
                            break;
                        default:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            Toast.makeText(baseActivity, getString(R.string.repeat_off_notif), Toast.LENGTH_SHORT)
                                    .show();
                    }
                } catch (Exception e) {
                }
            }
        });

        // Initial icons from the stored modes, with the same mapping as the click handlers but no
        // toasts.
        try {
            if (Setting.getInstance(null).shuffleMode != 0) {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
            } else {
                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
            }

            switch (Setting.getInstance(null).repeatMode) {
                case 2:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
                case 1:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                default:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
            }
        } catch (Exception e) {
        }

        tvCurrentTime = findViewById(R.id.fake_screen_tvCurrentTime);
        tvCurrentTime.setTypeface(application.baseTypeface.getRegular());

        seekBar = findViewById(R.id.fake_screen_seekBar);
        tvTotalTime = findViewById(R.id.fake_screen_tvTotalTime);
        tvTotalTime.setTypeface(application.baseTypeface.getRegular());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check keeps the setProgress calls in updateTime from seeking the
                // player to its own position every second. Progress is read as thousandths of the
                // duration: with a 240 s video, progress 250 seeks to 240 * 250 / 1000 = 60 s.
                if (fromUser) {
                    try {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                                .seekTo(OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                                        .getYouTubePlayerTracker().getVideoDuration() * progress / 1000f);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        tvTitle = findViewById(R.id.fake_lockscreen_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getRegular());
        tvChannel = findViewById(R.id.fake_lockscreen_tvChannel);
        tvChannel.setTypeface(application.baseTypeface.getRegular());
        ivThumbnail = findViewById(R.id.fake_lockscreen_ivThumbnail);
        ivDiscQue = findViewById(R.id.fake_lockscreen_ic_disc_que);

        tvTime = findViewById(R.id.fake_screen_tvTime);
        tvTime.setTypeface(application.baseTypeface.getLight());
        tvDate = findViewById(R.id.fake_screen_tvDate);
        tvDate.setTypeface(application.baseTypeface.getLight());

        // The dialog's close button finishes the activity; its OK button hides it, dims the screen
        // and starts playback.
        offScreenDialog = findViewById(R.id.offScreenDialog);
        offScreenDialog.setOffScreenDialogListener(new OffScreenDialogListener() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onClickOk() {
                offScreenDialog.setVisibility(View.GONE);
                try {
                    if (window == null) {
                        window = getWindow();
                    }
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    window.setAttributes(layoutParams);
                    OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                } catch (Exception e) {
                }
            }
        });

        // The "offScreenDialog" extra decides whether to ask first or dim straight away. If the
        // intent has no extras, getExtras() returns null, the exception is swallowed and neither
        // branch runs, so the dialog keeps its layout visibility and brightness is untouched.
        try {
            if (getIntent().getExtras().getBoolean("offScreenDialog")) {
                offScreenDialog.setVisibility(View.VISIBLE);
            } else {
                offScreenDialog.setVisibility(View.GONE);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                window.setAttributes(layoutParams);
            }
        } catch (Exception e) {
        }

        // Light theme only: dark text and the dark slide icon; the dark theme keeps the layout
        // colours.
        if (!application.isDarkTheme()) {
            tvTime.setTextColor(application.getColorDark());
            tvDate.setTextColor(application.getColorDark());
            tvTitle.setTextColor(application.getColorDark());
            tvChannel.setTextColor(application.getColorDark());
            ivSlide.setImageResource(R.drawable.ic_slide_up_dark);
            tvSlide.setTextColor(application.getColorDark());
        }

        try {
            // Initial play/pause icon and thumbnail spin come from the player's current state;
            // later changes arrive through onMessageEvent.
            if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                    .getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                ivThumbnail.startAnimationExt();
            } else {
                ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                ivThumbnail.clearAnimation();
            }

            ResultYoutubeV3.Search search = application.getCurrentYoutubeItem();
            // Returning here skips only the title and thumbnail; the light-theme colours above
            // are already applied.
            if (search == null) {
                return;
            }

            tvTitle.setText(search.getName());
            // The channel line is always blanked.
            tvChannel.setText("");

            // The custom target sets the drawable itself and then sizes the arm overlay; posting
            // to ivThumbnail defers that sizing to the main queue so it reads the thumbnail's
            // laid-out width and height.
            Glide.with(baseActivity).load(search.getThumbnail())
                    .apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_disc))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            ivThumbnail.setImageDrawable(resource);
                            ivThumbnail.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The arm image is scaled by the thumbnail's size relative
                                        // to fixed reference dimensions. A 394 x 394 px thumbnail
                                        // gives ratioX 0.5 and ratioY about 0.4994, so the arm
                                        // becomes 185 x 167 px, since the int casts truncate 185.5
                                        // and 167.8.
                                        float ratioX = ivThumbnail.getWidth() / 788.0f;
                                        float ratioY = ivThumbnail.getHeight() / 789.0f;
                                        ivDiscQue.getLayoutParams().width = (int) (371 * ratioX);
                                        ivDiscQue.getLayoutParams().height = (int) (336 * ratioY);
                                        // Pivot at 76% across and 27% down the arm, so rotations
                                        // swing it about that point; it starts at -45 degrees, the
                                        // same angle animationIcDiscQue uses when not playing.
                                        ivDiscQue.setPivotX(ivDiscQue.getLayoutParams().width * 76 / 100.0f);
                                        ivDiscQue.setPivotY(ivDiscQue.getLayoutParams().height * 27 / 100.0f);
                                        ivDiscQue.setRotation(-45);
                                        ivDiscQue.requestLayout();
                                        ivDiscQue.setVisibility(View.VISIBLE);
                                        // Only the playing state swings the arm in; otherwise it
                                        // stays at -45.
                                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                                                .getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                            animationIcDiscQue(true);
                                        }
                                    } catch (Exception e) {
                                        Log.e("error player fragment: " + e.getMessage());
                                    }
                                }
                            });

                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Swings the arm overlay to 0 degrees when playing and back to -45 when not, over 1200 ms; it
     * does nothing if ivDiscQue is null.
     */
    private void animationIcDiscQue(boolean isPlaying) {
        if (ivDiscQue == null) {
            return;
        }
        float rotation = 0;
        if (!isPlaying) {
            rotation = -45;
        }

        ivDiscQue.animate().rotation(rotation).setDuration(1200).start();
    }

    /**
     * Main-looper handler that runs updateTime; onDestroy nulls it, which is how updateTime knows
     * to stop rescheduling.
     */
    private Handler handler;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        // The first tick runs right away, then updateTime reposts itself every 1000 ms.
        handler.post(updateTime);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events sent while stopped are not delivered here, and
        // the icon and title stay as they were until the next event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent eventBusEvent) {
        try {
            switch (eventBusEvent.getAction()) {
                case "action_youtube_player_state_change":
                    // PLAYING shows the pause icon, spins the thumbnail and swings the arm in; any
                    // other state does the reverse.
                    if (eventBusEvent.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_pause);
                        ivThumbnail.startAnimationExt();
                        animationIcDiscQue(true);
                    } else {
                        ivPlayPause.setImageResource(R.drawable.ext_ic_media_play);
                        ivThumbnail.clearAnimation();
                        animationIcDiscQue(false);
                    }

                    // Title and thumbnail are refreshed on every state change; a null current item
                    // leaves them unchanged, and since the stop case is separate, the return skips
                    // nothing else.
                    ResultYoutubeV3.Search search = application.getCurrentYoutubeItem();
                    if (search == null) {
                        return;
                    }

                    tvTitle.setText(search.getName());
                    tvChannel.setText("");

                    // Unlike onCreate, this loads straight into ivThumbnail and does not resize
                    // the arm overlay.
                    Glide.with(baseActivity).load(search.getThumbnail())
                            .apply(RequestOptions.circleCropTransform()
                                    .placeholder(R.drawable.ic_disc))
                            .into(ivThumbnail);
                    break;
                case "action_stop_youtube_player":
                    finish();
                    break;
            }
        } catch (Exception e) {
        }
    }

    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Dim the screen a few ticks after the last touch
            try {
                // After a lift the counter goes 1, 2, 3, 4 over four ticks, so the screen dims
                // about four seconds later; it keeps rising afterwards and does not hit 4 again
                // until the next lift resets it.
                ticksSinceTouch++;
                if (ticksSinceTouch == 4) {
                    if (window == null) {
                        window = getWindow();
                    }
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
                    window.setAttributes(layoutParams);
                }
            } catch (Exception e) {
            }


            try {
                tvTime.setText(BaseUtil.getTime(System.currentTimeMillis(), "kk:mm"));
                // Built from the three helpers below as weekday, then month, then day number.
                tvDate.setText(getDayOfWeek() + ", " + getMonth() + " - " + getDayOfMonth());
                tvCurrentTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                        (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                                .getYouTubePlayerTracker().getCurrentSecond()));

                // Progress in thousandths of the duration, matching the seek listener: 60 s into a
                // 240 s video gives 60 * 1000 / 240 = 250. Exceptions here, such as a null player,
                // are swallowed so the loop still reschedules.
                seekBar.setProgress((int) (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt
                        .getYouTubePlayerTracker().getCurrentSecond() * 1000
                        / OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));

                tvTotalTime.setText(MusicUtils.INSTANCE.makeTimeString(baseActivity,
                        (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()));
            } catch (Exception e) {
            }

            // handler is null after onDestroy, so a tick already running at that moment does not
            // schedule another.
            if (handler != null) {
                handler.postDelayed(updateTime, 1000);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ivSlide != null) {
            // Stops the slide-up hint started in onCreate.
            ivSlide.getAnimation().cancel();
            ivSlide.clearAnimation();
        }

        if (handler != null) {
            // Drops the pending updateTime tick.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Each DAY_OF_WEEK value has a case, so "N/A" comes back only if getString throws.
     */
    private String getDayOfWeek() {
        try {
            switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t2);
                case Calendar.TUESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t3);
                case Calendar.WEDNESDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t4);
                case Calendar.THURSDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t5);
                case Calendar.FRIDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t6);
                case Calendar.SATURDAY:
                    return getString(R.string.lock_screen_main_day_of_week_t7);
                case Calendar.SUNDAY:
                    return getString(R.string.lock_screen_main_day_of_week_cn);
            }
        } catch (Exception e) {
        }

        return "N/A";
    }

    /**
     * Calendar.MONTH is zero-based, but the switch matches the named constants, so JANUARY maps to
     * month_1. "N/A" is returned for a value with no case or if getString throws.
     */
    private String getMonth() {
        try {
            switch (Calendar.getInstance().get(Calendar.MONTH)) {
                case Calendar.JANUARY:
                    return getString(R.string.lock_screen_main_month_1);
                case Calendar.FEBRUARY:
                    return getString(R.string.lock_screen_main_month_2);
                case Calendar.MARCH:
                    return getString(R.string.lock_screen_main_month_3);
                case Calendar.APRIL:
                    return getString(R.string.lock_screen_main_month_4);
                case Calendar.MAY:
                    return getString(R.string.lock_screen_main_month_5);
                case Calendar.JUNE:
                    return getString(R.string.lock_screen_main_month_6);
                case Calendar.JULY:
                    return getString(R.string.lock_screen_main_month_7);
                case Calendar.AUGUST:
                    return getString(R.string.lock_screen_main_month_8);
                case Calendar.SEPTEMBER:
                    return getString(R.string.lock_screen_main_month_9);
                case Calendar.OCTOBER:
                    return getString(R.string.lock_screen_main_month_10);
                case Calendar.NOVEMBER:
                    return getString(R.string.lock_screen_main_month_11);
                case Calendar.DECEMBER:
                    return getString(R.string.lock_screen_main_month_12);
            }
        } catch (Exception e) {
        }

        return "N/A";
    }

    private String getDayOfMonth() {
        // Plain number with no padding, for example "7" rather than "07".
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH) + "";
    }
}
