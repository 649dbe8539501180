/*
 * Runs a YouTube player as a floating overlay window above other apps and keeps it in the
 * foreground with an ongoing notification whose buttons send broadcasts back to this service.
 * onCreate adds three windows (the player, a trash target and a battery target), posts the
 * notification and registers the receivers. onStartCommand loads the application's current YouTube
 * item into the player and moves that item to the front of a JSON history file. Dragging the
 * player moves its window; releasing it on the trash stops the service, and releasing it on the
 * battery target after a real drag opens FakeLockScreen. The static overlayServiceYoutube refers
 * to the running instance from onCreate until stopService or onDestroy, and every player state
 * change rebuilds the notification.
 */
package com.ixvodex.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.converter.mp3player.videotomp3.R;
import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.floating.TrashView;
import com.ixvodex.media.floating.TrashViewListener;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.view.BatteryFloatingView;
import com.ixvodex.media.view.YoutubePlayerViewExt;
import com.ixvodex.media.view.YoutubePlayerViewExtListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * Implements YoutubePlayerViewExtListener so the player view reports its state changes, fullscreen
 * toggles and raw touch events back to this service.
 */
public class OverlayServiceYoutube extends Service implements YoutubePlayerViewExtListener {
    /**
     * A start intent with this action makes onStartCommand call stopService instead of loading a
     * video.
     */
    public static final String ACTION_STOP_SERVICE = "stop_service";
    /**
     * Set to this instance in onCreate and cleared in stopService and onDestroy; the thumbnail
     * callbacks in updateNotification check it so a late image load does not post the foreground
     * notification again after stopping.
     */
    public static OverlayServiceYoutube overlayServiceYoutube = null;
    /**
     * Released and set to null in onDestroy, which is why the receiver and onStartCommand check it
     * for null before use.
     */
    public YoutubePlayerViewExt youtubePlayerViewExt;
    private TrashView trashView;
    /**
     * Difference between the window's screen position and the finger's raw position at
     * ACTION_DOWN; adding it to later raw positions keeps the window under the same grab point.
     */
    private float offsetX, offsetY;
    /**
     * Window's screen position at ACTION_DOWN, used to measure how far the current drag has moved.
     */
    private int originalXPos, originalYPos;
    private WindowManager windowManager;
    private App application;
    /**
     * Handles the notification button broadcasts and screen on/off events. Any exception while
     * handling, including the NullPointerException a switch on a null action string throws, is
     * caught and ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case NEXT_ACTION: {
                        if (youtubePlayerViewExt != null)
                            youtubePlayerViewExt.next();
                        break;
                    }
                    case PREV_ACTION: {
                        if (youtubePlayerViewExt != null)
                            youtubePlayerViewExt.prev();
                        break;
                    }
                    case PLAY_PAUSE_ACTION: {
                        if (youtubePlayerViewExt != null) {
                            // Toggles from the tracker's last reported state: any state other than
                            // PLAYING, such as paused, buffering or unknown, leads to play.
                            if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                youtubePlayerViewExt.pause();
                            } else {
                                youtubePlayerViewExt.play();
                            }
                        }
                        break;
                    }
                    case CLOSE_ACTION: {
                        stopService();
                        break;
                    }

                    case Intent.ACTION_SCREEN_ON: {
                        Log.w("ACTION_SCREEN_ON");
                        break;
                    }
                    // offScreen acts only while the player is playing, so turning the screen off
                    // while paused changes nothing.
                    case Intent.ACTION_SCREEN_OFF: {
                        Log.w("ACTION_SCREEN_OFF");
                        offScreen();
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    };
    private BatteryFloatingView batteryFloatingView;
    private Notification note;
    /**
     * Ignores the intent's contents; any delivery on either registered action stops the service.
     */
    private final BroadcastReceiver musicStarted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService();
        }
    };

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        // Published before the windows are added, so other code can reach this instance while
        // onCreate is still running.
        overlayServiceYoutube = OverlayServiceYoutube.this;
        Log.v("onCreate overlayServiceYoutube");

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        application = ((App) getApplication());
        application.youtubeLast = true;

        youtubePlayerViewExt = new YoutubePlayerViewExt(getApplicationContext());
        youtubePlayerViewExt.setYoutubePlayerViewExtListener(this);

        // The player width is 60% of the screen's shorter side and the height is 16:9 of that
        // width. For a 1080x1920 portrait screen, w = 1080*60/100 = 648 and h = 648*9/16 = 364,
        // because integer division drops the .5.
        int w, h;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        if (displaymetrics.widthPixels < displaymetrics.heightPixels) {
            w = displaymetrics.widthPixels * 60 / 100;
        } else {
            w = displaymetrics.heightPixels * 60 / 100;
        }
        h = w * 9 / 16;
        WindowManager.LayoutParams params;
        // TYPE_APPLICATION_OVERLAY is required from Android O, and older versions use TYPE_PHONE.
        // FLAG_NOT_FOCUSABLE leaves key input with whatever app is behind the overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    w,
                    h,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            params = new WindowManager.LayoutParams(
                    w,
                    h,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // With TOP|LEFT gravity, x and y are pixel offsets from the screen's top-left corner.
        // onTouch, the collision checks and the fullscreen restore all read params.x and params.y
        // as such.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        windowManager.addView(youtubePlayerViewExt, params);

        trashView = new TrashView(getApplicationContext());
        trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
        // When the trash view asks for an icon update, the icon is scaled to 1.2; the animation
        // start and end callbacks do nothing.
        trashView.setTrashViewListener(new TrashViewListener() {
            @Override
            public void onUpdateActionTrashIcon() {
                if (trashView != null)
                    trashView.updateActionTrashIcon(1.2f);
            }

            @Override
            public void onTrashAnimationStarted(int trashAnimationType) {

            }

            @Override
            public void onTrashAnimationEnd(int trashAnimationType) {

            }
        });
        // The trash view supplies its own window layout params.
        windowManager.addView(trashView, trashView.getWindowLayoutParams());

        // The battery target is a full-width, wrap-content overlay centred at the top of the
        // screen. It stays GONE until a drag moves the player at least 24 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        batteryFloatingView = new BatteryFloatingView(getApplicationContext());
        batteryFloatingView.setLayoutParams(params);
        windowManager.addView(batteryFloatingView, batteryFloatingView.getLayoutParams());
        batteryFloatingView.setVisibility(View.GONE);

        // Posts the first notification at once with state UNKNOWN, so it shows the play icon until
        // the player reports PLAYING.
        updateNotification(PlayerConstants.PlayerState.UNKNOWN);

        // Any PLAY_ACTION or NEW_PLAY_ACTION broadcast from MediaPlaybackService stops this
        // service, so only one player runs at a time. onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(musicStarted, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(this).registerReceiver(musicStarted, new IntentFilter(MediaPlaybackService.Companion.getNEW_PLAY_ACTION()));

        // These actions match the PendingIntents built in updateNotification. The receiver is
        // registered on the service context and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(NEXT_ACTION);
        filter.addAction(PREV_ACTION);
        filter.addAction(PLAY_PAUSE_ACTION);
        filter.addAction(CLOSE_ACTION);

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Only acts while the tracker reports PLAYING. It plays the default notification sound, pauses
     * the player and opens FakeLockScreen with offScreenDialog true. FLAG_ACTIVITY_NEW_TASK is
     * needed because a service is not an activity context.
     */
    private void offScreen() {
        if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                // A failure to play the ringtone is only logged, and the player is still paused.
                r.play();
            } catch (Exception e) {
                Log.e("error play notification ringtone: " + e.getMessage());
            }
            youtubePlayerViewExt.pause();
            Intent intent = new Intent(OverlayServiceYoutube.this, FakeLockScreen.class);
            intent.putExtra("offScreenDialog", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * These strings must match both the intent filter registered in onCreate and the
     * PendingIntents in updateNotification, or the notification buttons stop reaching
     * broadcastReceiver.
     */
    private final String NEXT_ACTION = "com.android.music.musicservicecommand.youtubenext";
    private final String PREV_ACTION = "com.android.music.musicservicecommand.youtubeprev";
    private final String PLAY_PAUSE_ACTION = "com.android.music.musicservicecommand.youtubeplaypause";
    private final String CLOSE_ACTION = "com.android.music.musicservicecommand.youtubeclose";

    private PendingIntent getPendingSelfIntent(String action) {
        // Broadcast with the given action, handled by broadcastReceiver
        Intent intent = new Intent(action);
        // Every button uses request code 0, but the intent's action takes part in PendingIntent
        // matching, so the four actions stay four distinct PendingIntents.
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    /**
     * Rebuilding the notification on each state change keeps the play/pause icon in step with the
     * player.
     */
    @Override
    public void onStateChange(@NotNull PlayerConstants.PlayerState state) {
        updateNotification(state);
    }

    /**
     * Floating-window geometry saved by enterFullscreen and restored by exitFullscreen.
     */
    private int normalX = 0;
    private int normalY = 0;
    private int normalWidth;
    private int normalHeight;

    /**
     * Saves the floating geometry, then replaces the window params with a full-screen overlay that
     * asks for landscape orientation and immersive system UI flags on both the view and the
     * params. The seek bar, current time and duration are shown only in this mode. Any exception
     * ends the method silently.
     */
    @Override
    public void enterFullscreen() {
        try {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            //resize
            normalX = params.x;
            normalY = params.y;
            normalWidth = params.width;
            normalHeight = params.height;

            WindowManager.LayoutParams fullParams;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                fullParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            else
                fullParams = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            fullParams.gravity = Gravity.TOP | Gravity.LEFT;
            fullParams.x = 0;
            fullParams.y = 0;
            fullParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            youtubePlayerViewExt.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            fullParams.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            windowManager.updateViewLayout(youtubePlayerViewExt, fullParams);
            //Enable seekbar
            youtubePlayerViewExt.getPlayerUiController().showSeekBar(true);
            youtubePlayerViewExt.getPlayerUiController().showCurrentTime(true);
            youtubePlayerViewExt.getPlayerUiController().showDuration(true);
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds floating params from the values enterFullscreen saved. It expects enterFullscreen
     * to have run first; otherwise normalWidth and normalHeight are still 0. It asks for portrait
     * orientation and hides the seek bar, current time and duration again.
     */
    @Override
    public void exitFullscreen() {
        try {
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                params = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            else
                params = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT);
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = normalX;
            params.y = normalY;
            params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(youtubePlayerViewExt, params);
            //disable seekbar
            youtubePlayerViewExt.getPlayerUiController().showSeekBar(false);
            youtubePlayerViewExt.getPlayerUiController().showCurrentTime(false);
            youtubePlayerViewExt.getPlayerUiController().showDuration(false);
        } catch (Exception e) {

        }
    }


    /**
     * Builds a collapsed and an expanded RemoteViews with the same next, previous, play/pause and
     * close buttons, fills in the current item's name and time, and posts the result as foreground
     * notification 1. Each call replaces the cached note that the thumbnail callbacks post again.
     */
    public void updateNotification(PlayerConstants.PlayerState state) {
        //normal
        final RemoteViews viewsNormal = new RemoteViews(getPackageName(), R.layout.statusbar_normal);

        viewsNormal.setOnClickPendingIntent(R.id.notification_btnNext,
                getPendingSelfIntent(NEXT_ACTION));
        viewsNormal.setOnClickPendingIntent(R.id.notification_btnPrev,
                getPendingSelfIntent(PREV_ACTION));
        // Shows the pause icon while playing and the play icon in every other state. The button
        // always sends PLAY_PAUSE_ACTION, and the receiver decides which way to toggle.
        if (state == PlayerConstants.PlayerState.PLAYING) {
            viewsNormal.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_pause_white_48dp);
        } else {
            viewsNormal.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_play_arrow_white_48dp);
        }
        viewsNormal.setOnClickPendingIntent(R.id.notification_btnPause,
                getPendingSelfIntent(PLAY_PAUSE_ACTION));
        viewsNormal.setOnClickPendingIntent(R.id.status_bar_ivClose,
                getPendingSelfIntent(CLOSE_ACTION));

        //big
        final RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);

        views.setOnClickPendingIntent(R.id.notification_btnNext,
                getPendingSelfIntent(NEXT_ACTION));
        views.setOnClickPendingIntent(R.id.notification_btnPrev,
                getPendingSelfIntent(PREV_ACTION));
        views.setOnClickPendingIntent(R.id.status_bar_ivClose,
                getPendingSelfIntent(CLOSE_ACTION));
        if (state == PlayerConstants.PlayerState.PLAYING) {
            views.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_pause_white_48dp);
        } else {
            views.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_play_arrow_white_48dp);
        }
        views.setOnClickPendingIntent(R.id.notification_btnPause,
                getPendingSelfIntent(PLAY_PAUSE_ACTION));

        // With no current item, the text and icon stay as the layouts define them and no thumbnail
        // load starts.
        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
        if (item != null) {
            views.setTextViewText(R.id.trackname, item.getName());
            viewsNormal.setTextViewText(R.id.trackname, item.getName());

            views.setTextViewText(R.id.artistalbum, item.getTime());
            viewsNormal.setTextViewText(R.id.artistalbum, item.getTime());

            // The thumbnail loads asynchronously. The bitmap, or the fallback icon on failure, is
            // applied to these RemoteViews only when loading finishes, and the last notification
            // is then posted again while the service runs.
            Glide.with(OverlayServiceYoutube.this).asBitmap()
                    .load(item.getThumbnail())
                    .apply(RequestOptions.placeholderOf(R.drawable.ext_ic_song))
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            views.setImageViewBitmap(R.id.icon, resource);
                            viewsNormal.setImageViewBitmap(R.id.icon, resource);
                            if (note != null && overlayServiceYoutube != null) startForeground(1, note);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            views.setImageViewResource(R.id.icon, R.drawable.ext_ic_song);
                            viewsNormal.setImageViewResource(R.id.icon, R.drawable.ext_ic_song);
                            if (note != null && overlayServiceYoutube != null) startForeground(1, note);
                        }
                    });
        }
        // The channel id is the app_name string, the same id used to create the channel below; on
        // Android O and later a notification on a channel that does not exist is not shown.
        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, getString(R.string.app_name))
                        .setSound(null)
                        .setCustomContentView(viewsNormal)
                        .setCustomBigContentView(views)
                        .setSmallIcon(R.drawable.ext_ic_song)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0)); //startActivity MainActivity

        // Creating a channel that already exists does not change its sound or importance, so doing
        // it on every update keeps the first settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.app_name), name, importance);
            channel.setSound(null, null);
            channel.setShowBadge(false);
            channel.setDescription(description);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        note = notification.build();
        // This assignment replaces every flag the builder set with FLAG_ONGOING_EVENT alone.
        note.flags = Notification.FLAG_ONGOING_EVENT;
        note.when = System.currentTimeMillis();

        // Id 1 is the same id the thumbnail callbacks post again and stopService cancels; posting
        // again with the same id updates the notification in place.
        startForeground(1, note);
    }

    /**
     * A start intent whose action is ACTION_STOP_SERVICE stops the service. Any other start,
     * including a null intent, loads the current item once the player is ready.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null
                && intent.getAction().equals(ACTION_STOP_SERVICE)) {
            stopService();
        } else {
            try {
                if (youtubePlayerViewExt != null)
                    youtubePlayerViewExt.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                        @Override
                        public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {

                            if (application.getCurrentYoutubeItem() != null) {
                                // Starts the current item from 0 seconds; the history update below
                                // runs only after the load call.
                                youTubePlayer.loadVideo(application.getCurrentYoutubeItem().getVideo_id(), 0);

                                try {
                                    // Updates the history file: creates it empty if missing,
                                    // removes every entry with the current video_id, inserts the
                                    // current item at the front and writes it back. Example:
                                    // history [A, B, A, C] with current A becomes [B, C] and then
                                    // [A, B, C]. Any failure here is ignored and does not affect
                                    // playback.
                                    File file = new File(getFilesDir().getPath() + "/youtube/history.txt");
                                    if (!file.exists()) {
                                        BaseUtil.writeTxtFile(file, new Gson().toJson(new PlaylistYoutube()));
                                    }
                                    PlaylistYoutube playlistYoutube = new Gson().fromJson(BaseUtil.readTxtFile(file), PlaylistYoutube.class);
                                    for (int i = 0; i < playlistYoutube.getSearch().size(); i++) {
                                        if (playlistYoutube.getSearch().get(i).getVideo_id().equals(application.getCurrentYoutubeItem().getVideo_id())) {
                                            playlistYoutube.getSearch().remove(i);
                                            // Stepping back one index re-checks the entry that
                                            // shifted into the removed slot, so adjacent
                                            // duplicates are also removed.
                                            i--;
                                        }
                                    }
                                    playlistYoutube.getSearch().add(0, application.getCurrentYoutubeItem());
                                    BaseUtil.writeTxtFile(file, new Gson().toJson(playlistYoutube));
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
            } catch (Exception e) {
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears the static instance first, so a thumbnail callback that arrives later does not call
     * startForeground again. It then cancels notification 1, leaves the foreground, stops itself
     * and posts action_stop_youtube_player on EventBus for other components. The windows and
     * receivers are removed in onDestroy.
     */
    public void stopService() {
        Log.d("stop OverlayService Youtube");
        overlayServiceYoutube = null;
        NotificationManager mNotifyMgr = (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyMgr != null)
            mNotifyMgr.cancel(1);
        stopForeground(true);
        stopSelf();
        EventBus.getDefault().post(new EventBusEvent("action_stop_youtube_player"));
    }

    /**
     * Removes the three overlay windows, releases the player and unregisters both receivers. The
     * null checks and the windowManager fallback let this run even if onCreate did not finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        overlayServiceYoutube = null;
        if (windowManager == null)
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (youtubePlayerViewExt != null) {
            windowManager.removeView(youtubePlayerViewExt);
            youtubePlayerViewExt.release();
            youtubePlayerViewExt = null;
        }
        if (trashView != null) {
            windowManager.removeView(trashView);
            trashView = null;
        }
        if (batteryFloatingView != null) {
            windowManager.removeView(batteryFloatingView);
            batteryFloatingView = null;
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicStarted);
        try {
            if (broadcastReceiver != null) {
                // unregisterReceiver throws if the receiver is not registered; the try and the
                // null assignment keep a second call from failing.
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Drags the floating window. ACTION_DOWN records the grab offset, ACTION_MOVE moves the window
     * and updates the trash and battery highlights, and ACTION_UP or ACTION_CANCEL resolves the
     * drop. Example: window at (100, 300) and finger down at (150, 320) give an offset of (-50,
     * -20); moving the finger to (200, 400) puts the window at (150, 380).
     */
    @Override
    public void onTouch(MotionEvent event) {
        try {
            // No dragging while fullscreen; these events are not forwarded to the trash view
            // either.
            if (youtubePlayerViewExt.isFullScreen())
                return;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getRawX();
                float y = event.getRawY();
                int[] location = new int[2];
                youtubePlayerViewExt.getLocationOnScreen(location);
                originalXPos = location[0];
                originalYPos = location[1];
                offsetX = originalXPos - x;
                offsetY = originalYPos - y;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x = event.getRawX();
                float y = event.getRawY();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
                int x_final = (int) (x + offsetX);
                int y_final = (int) (y + offsetY);
                // A move under 1 px on both axes is skipped, including the trash view update at
                // the end of the method.
                if (Math.abs(x_final - originalXPos) < 1 && Math.abs(y_final - originalYPos) < 1) {
                    return;
                }

                params.x = x_final;
                params.y = y_final;
                windowManager.updateViewLayout(youtubePlayerViewExt, params);
                //Trash
                if (isCollision()) {
                    trashView.setScaleTrashIcon(true);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circle_outline_red_48dp);
                } else {
                    trashView.setScaleTrashIcon(false);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
                }
                // The battery target appears only once the window has moved at least 24 px on
                // either axis from where the drag started, so small movements do not show it.
                if (Math.abs(x_final - originalXPos) >= 24
                        || Math.abs(y_final - originalYPos) >= 24) { //check moving
                    if (batteryFloatingView != null) {
                        batteryFloatingView.setVisibility(View.VISIBLE);
                        if (isCollisionBattery()) {
                            batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating_select);
                        } else {
                            batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating);
                        }
                    }
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                trashView.setScaleTrashIcon(false);

                float x = event.getRawX();
                float y = event.getRawY();
                int x_final = (int) (x + offsetX);
                int y_final = (int) (y + offsetY);
                // A drop on the battery target counts only after that same 24 px drag. It opens
                // FakeLockScreen with offScreenDialog false and the player keeps playing.
                if (Math.abs(x_final - originalXPos) >= 24
                        || Math.abs(y_final - originalYPos) >= 24) { //check moving
                    if (isCollisionBattery()) {
                        Intent intent = new Intent(OverlayServiceYoutube.this, FakeLockScreen.class);
                        intent.putExtra("offScreenDialog", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                if (batteryFloatingView != null) {
                    batteryFloatingView.setVisibility(View.GONE);
                }

                // A drop on the trash stops the service and returns before the event is forwarded
                // to the trash view below.
                if (isCollision()) {
                    stopService();
                    return;
                }
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            // Forwards every remaining event to the trash view with the window's horizontal centre
            // (x plus half the width) and its top y.
            trashView.onTouchFloatingView(event, params.x + params.width / 2f, params.y);
        } catch (Exception e) {
            Log.e("error onTouch service Youtube: " + e.getMessage());
        }
    }

    /**
     * True when the window's bottom edge (y + height) is at or below the trash icon root's y.
     * Example: y 1500 and height 364 give a bottom of 1864, which collides with a trash icon at y
     * 1800. Only vertical positions are compared, and any exception yields false.
     */
    private boolean isCollision() {

        try {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            if ((params.y + params.height) >= trashView.getmTrashIconRootView().getY()) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * True when the window's top y is at or above the battery icon's getY plus its height. Any
     * exception is logged and yields false.
     */
    private boolean isCollisionBattery() {
        try {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            if (params.y <= batteryFloatingView.ivBattery.getY() + batteryFloatingView.ivBattery.getHeight()) {
                return true;
            }
        } catch (Exception e) {
            Log.e("error isCollisionBattery: " + e.getMessage());
        }
        return false;
    }

}
