/*
 * Plays a video file in a TextureView under an overlay controller with the name, a play/pause
 * button, a seek bar and elapsed and total time. The MediaPlayer and its listeners are created the
 * first time a texture surface becomes available, and each later surface is attached to that same
 * player, followed by VideoViewExtListener.onReady. setVideoItem loads a file only once that
 * player exists, so callers should wait for onReady. After async preparation the view sizes the
 * texture, sets the seek range, shows the controller and starts a once-per-second position ticker
 * on the main-thread handler. release cancels pending callbacks and frees the player and surface.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;

public class VideoViewConverter extends RelativeLayout {
    private TextureView textureView;
    /**
     * Null until the first texture becomes available and again after release.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Owned by this view; freed in release or when a newer texture replaces it.
     */
    private Surface videoSurface;
    private App application;
    private VideoViewExtListener videoViewExtListener;
    private TextView tvName, tvCurrentDuration, tvDuration;
    private ImageView ivPlay;
    /**
     * The controller overlay whose visibility showController and hideController toggle.
     */
    private ConstraintLayout constraintLayout;
    /**
     * Created in initView before anything can be posted; drives both the hide timer and the
     * position ticker.
     */
    private Handler handler;
    /**
     * Its range is in milliseconds: max is the duration and progress the current position, so a
     * drag value goes straight to seekTo.
     */
    private AppCompatSeekBar sb;

    public VideoViewConverter(Context context) {
        super(context);
        initView();
    }

    public VideoViewConverter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoViewConverter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Delay in milliseconds before the controller hides itself.
     */
    private final int timeShowController = 2400;
    /**
     * Hides the overlay if isShown is true; isShown also needs every ancestor visible and the view
     * attached, so otherwise the runnable reposts itself for another 2400 ms and keeps checking.
     */
    private Runnable hideController = new Runnable() {
        @Override
        public void run() {
            if (constraintLayout != null && constraintLayout.isShown()) {
                constraintLayout.setVisibility(GONE);
            } else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, timeShowController);
            }
        }
    };

    /**
     * With autoHide false the overlay is forced visible and the hide timer restarted. With
     * autoHide true, a tap on a hidden overlay shows it and starts the timer; on a visible overlay
     * a tap within 500 ms of the last recorded tap hides it and cancels the timer, while a slower
     * tap only records its time. Example: on a visible overlay, taps at 1000 ms and 1300 ms hide
     * it; taps at 1000 ms and 1700 ms only move the stored time to 1700.
     */
    public void showController(boolean autoHide) {
        if (!autoHide) {
            constraintLayout.setVisibility(VISIBLE);
            // Removing before posting keeps one pending hide, so repeated calls push the deadline
            // back instead of stacking timers.
            handler.removeCallbacks(hideController);
            handler.postDelayed(hideController, timeShowController);
        } else {
            if (!constraintLayout.isShown()) {
                constraintLayout.setVisibility(VISIBLE);
                handler.removeCallbacks(hideController);
                handler.postDelayed(hideController, timeShowController);
            } else {
                if (System.currentTimeMillis() - lastControllerTapTime < 500) {
                    constraintLayout.setVisibility(GONE);
                    handler.removeCallbacks(hideController);
                } else {
                    lastControllerTapTime = System.currentTimeMillis();
                }
            }
        }
    }

    public void setVideoViewExtListener(VideoViewExtListener videoViewExtListener) {
        this.videoViewExtListener = videoViewExtListener;
    }

    /**
     * Updates the elapsed label in whole seconds and the seek bar in milliseconds once per second;
     * any exception, such as a null player after release, skips the repost and ends the loop.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                tvCurrentDuration.setText(BaseUtil.convertTimeToString2(mediaPlayer.getCurrentPosition() / 1000));
                sb.setProgress(mediaPlayer.getCurrentPosition());
                handler.postDelayed(this, 1000);
            } catch (Exception ignored) {
            }
        }
    };

    private void initView() {
        handler = new Handler(Looper.getMainLooper());
        // The application must be an App; its baseTypeface is used here and its widthPixels in
        // onPrepared.
        application = (App) getContext().getApplicationContext();
        final View view = inflate(getContext(), R.layout.view_video_view_converter, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textureView = view.findViewById(R.id.view_video_view_ext_tv);
        tvName = view.findViewById(R.id.view_video_view_ext_clController_tvName);
        tvName.setTypeface(application.baseTypeface.getRegular());
        ivPlay = view.findViewById(R.id.view_video_view_ext_clController_ivPlay);
        constraintLayout = view.findViewById(R.id.view_video_view_ext_clController);
        sb = view.findViewById(R.id.view_video_view_ext_clController_sb);
        tvCurrentDuration = view.findViewById(R.id.view_video_view_ext_clController_tvCurrentDuration);
        tvDuration = view.findViewById(R.id.view_video_view_ext_clController_tvDuration);
        init();
    }

    private long lastControllerTapTime = 0;

    private void init() {
        ivPlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mediaPlayer == null) {
                    return;
                }
                // The icon shows what the next tap will do: play while paused, pause while
                // playing.
                if (mediaPlayer.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                    mediaPlayer.pause();
                } else {
                    ivPlay.setImageResource(R.drawable.ic_pause_white_48dp);
                    mediaPlayer.start();
                }
            }
        });
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser filters out the ticker's own setProgress calls, so only drags seek.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // A new Surface is made every time a texture becomes available, and it is rebound
                // to the same player below; the one made for the previous texture is released.
                if (videoSurface != null) videoSurface.release();
                videoSurface = new Surface(surface);
                try {
                    // Listeners are attached only when the player is created, so they carry over
                    // to every later surface.
                    if (mediaPlayer == null) {
                        mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                try {
                                    if (what == MediaPlayer.MEDIA_ERROR_IO) {
                                        Log.e("TextureVideoView error. File or network related operation errors.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_MALFORMED) {
                                        Log.e("TextureVideoView error. Bitstream is not conforming to the related coding standard or file spec.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                                        Log.e("TextureVideoView error. Bitstream is conforming to the related coding standard or file spec, but the media framework does not support the feature.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
                                        Log.e("TextureVideoView error. Some operation takes too long to complete, usually more than 3-5 seconds.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
                                        Log.e("TextureVideoView error. Unspecified media player error.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                                        Log.e("TextureVideoView error. Media server died. In this case, the application must release the MediaPlayer object and instantiate a new one.");
                                    } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                                        Log.e("TextureVideoView error. The video is streamed and its container is not valid for progressive playback i.e the video's index (e.g moov atom) is not at the start of the file.");
                                    } else {
                                        Log.e("error video player: " + what + " " + extra);
                                    }
                                } catch (Exception ignored) {
                                }
                                // Returning false makes MediaPlayer go on to call the completion
                                // listener, which puts the play icon back.
                                return false;
                            }
                        });
                        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {

                            }
                        });
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                ivPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                            }
                        });
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Fit the video into a 16:9 box as wide as the screen
                                int boxWidth = application.widthPixels;
                                // Example: a 1080 px wide screen gives a 1080x607 box, since
                                // 1080*9/16 is 607 after integer division.
                                int boxHeight = boxWidth * 9 / 16;
                                float xScale = (float) boxWidth / (float) mediaPlayer.getVideoWidth();
                                float yScale = (float) boxHeight / (float) mediaPlayer.getVideoHeight();

                                // Keeps the smaller scale so the whole frame fits the box. In a
                                // 1080x607 box, a 1920x1080 video gives xScale 0.5625 and yScale
                                // about 0.562, so it becomes about 1079x607; a 720x1280 one gives
                                // 1.5 and about 0.474, so about 341x607. With no video track both
                                // sizes are 0 and the view size comes out 0x0.
                                if (xScale < yScale) {
                                    yScale = xScale;
                                }
                                textureView.getLayoutParams().width = (int) (mediaPlayer.getVideoWidth() * yScale);
                                textureView.getLayoutParams().height = (int) (mediaPlayer.getVideoHeight() * yScale);
                                Log.i("tv layout params: " + textureView.getLayoutParams().width + "x" + textureView.getLayoutParams().height);
                                // The label uses whole seconds while the seek bar max stays in
                                // milliseconds, matching the ticker.
                                tvDuration.setText(BaseUtil.convertTimeToString2(mediaPlayer.getDuration() / 1000));
                                sb.setMax(mediaPlayer.getDuration());
                                // Shows the controller with its hide timer, then restarts the
                                // ticker so only one update loop runs per prepared file.
                                showController(false);
                                handler.removeCallbacks(updateTime);
                                handler.post(updateTime);
                            }
                        });
                    }
                    // Runs for every new texture, so frames always go to the current surface.
                    mediaPlayer.setSurface(videoSurface);
                    // Fires for every available texture, not only the first; a setVideoItem call
                    // made from here resets the player and prepares the file again.
                    if (videoViewExtListener != null) {
                        videoViewExtListener.onReady();
                    }
                } catch (Exception e) {
                    Log.e("error set up mediaplayer: " + e.getMessage());
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                try {
                    // Pauses rather than releases, so the player and its position remain until the
                    // next texture arrives; with no player the exception is swallowed.
                    mediaPlayer.pause();
                    ivPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                } catch (Exception ignored) {
                }
                // True lets the TextureView release the texture.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    private int position = 0;

    public int getPosition() {
        return position;
    }

    /**
     * The name label is set even when no player exists yet, but the file loads only when one does;
     * reset returns the player to the idle state that setDataSource needs, and prepareAsync
     * finishes in onPrepared. Failures are only logged.
     */
    public void setVideoItem(VideoItem video) {
        try {
            tvName.setText(video.getDisplayName());
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(video.getData());
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            Log.e("error play video converter: " + e.getMessage());
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) mediaPlayer.pause();
        // Sets the play icon even when nothing was playing or no player exists.
        if (ivPlay != null) ivPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
    }

    public void release() {
        // Clears the ticker and the hide timer before the player and its surface are freed. A
        // later surface would create a new player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Left null, so isPlaying returns false and getCurrentDuration returns 0 afterwards.
            mediaPlayer = null;
        }
        if (videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

    private int currentDuration = 0;

    public int getCurrentDuration() {
        // Live position in milliseconds, or 0 when no player exists.
        if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        return 0;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
