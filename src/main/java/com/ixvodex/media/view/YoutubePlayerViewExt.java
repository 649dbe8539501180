/*
 * Wraps the library's YouTubePlayerView in a RelativeLayout and adds playlist behaviour taken from
 * the App object. initView inflates the player. Once the library reports the player ready, it
 * installs a DefaultPlayerUiController with an extra close button and attaches the
 * YouTubePlayerTracker. State changes drive the end-of-video policy (turn off, replay or advance)
 * and are then relayed to an optional YoutubePlayerViewExtListener and to EventBus. The public
 * transport methods defer their work through getYouTubePlayerWhenReady, and after release() the
 * wrapped view is null, so they do nothing.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerTracker;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.PlayerUiController;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class YoutubePlayerViewExt extends RelativeLayout {
    private YouTubePlayerView youTubePlayerView;
    /**
     * Created in initView but only attached to the player in onReady, so it receives no player
     * events before the player is ready.
     */
    private YouTubePlayerTracker youTubePlayerTracker;
    private YoutubePlayerViewExtListener youtubePlayerViewExtListener;
    private App application;
    /**
     * Null until onReady runs, so callers of getPlayerUiController must allow for a null result.
     */
    private PlayerUiController playerUiController;

    public YoutubePlayerViewExt(Context context) {
        super(context);
        initView();
    }

    public YoutubePlayerViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public YoutubePlayerViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public YouTubePlayerTracker getYouTubePlayerTracker() {
        return youTubePlayerTracker;
    }

    public YouTubePlayerView getYouTubePlayerView(){
        return youTubePlayerView;
    }

    public PlayerUiController getPlayerUiController() { return playerUiController; }

    private void initView() {
        application = (App) getContext().getApplicationContext();
        // Inflating with a null parent drops any layout params from the XML root, so the view is
        // added below with explicit MATCH_PARENT params.
        youTubePlayerView = (YouTubePlayerView) inflate(getContext(), R.layout.view_youtube_player, null);
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(youTubePlayerView, layoutParam);
        youTubePlayerTracker = new YouTubePlayerTracker();
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {

            @Override
            public void onCurrentSecond(@NotNull YouTubePlayer youTubePlayer, float second) {
                super.onCurrentSecond(youTubePlayer, second);
            }

            @Override
            public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError error) {
                super.onError(youTubePlayer, error);
            }

            @Override
            public void onReady(@NotNull YouTubePlayer youTubePlayer) {
                super.onReady(youTubePlayer);
                // The custom UI replaces the player's own controls with this controller's root
                // view, and the close icon is added inside that controller.
                playerUiController = new DefaultPlayerUiController(youTubePlayerView, youTubePlayer);
                youTubePlayerView.setCustomPlayerUi(((DefaultPlayerUiController) playerUiController).getRootView());
                playerUiController.showVideoTitle(true);
                ImageView imgClose = new ImageView(getContext());
                imgClose.setImageResource(R.drawable.ic_close_white_24dp);
                playerUiController.addView(imgClose);
                imgClose.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The close button does not stop playback here. It sends ACTION_STOP_SERVICE
                        // to OverlayServiceYoutube.
                        Intent intent = new Intent(getContext(), OverlayServiceYoutube.class);
                        intent.setAction(OverlayServiceYoutube.ACTION_STOP_SERVICE);
                        getContext().startService(intent);
                    }
                });

                // The tracker is itself a player listener, so it only sees player events from this
                // point on.
                youTubePlayer.addListener(youTubePlayerTracker);
            }

            @Override
            public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState state) {
                super.onStateChange(youTubePlayer, state);
                // When turn-off is enabled the method returns early, so neither the listener nor
                // EventBus hears about that ENDED state.
                if (state == PlayerConstants.PlayerState.ENDED) {
                    if (Settings.isTurnOff()) {
                        application.turnOff();
                        return;
                    } else {
                        try {
                            // A null Setting leaves the ended video as it is, and any exception
                            // here is swallowed, so the end handling can silently do nothing.
                            Setting setting = Setting.getInstance(null);
                            if (setting != null) {
                                // repeat mode 1 replays the current video
                                if (setting.repeatMode != 1) {
                                    // next() loads the App's next item at 0 seconds; when the App
                                    // returns no item, the player stays on the ended video.
                                    next();
                                } else {
                                    youTubePlayer.seekTo(0);
                                    youTubePlayer.play();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // For every other state, and for ENDED without turn-off, the listener is notified
                // first and EventBus second.
                if (youtubePlayerViewExtListener != null) {
                    youtubePlayerViewExtListener.onStateChange(state);
                }

                // Subscribers receive the raw PlayerState as the payload under the
                // action_youtube_player_state_change action.
                EventBus.getDefault().post(new EventBusEvent("action_youtube_player_state_change", state));
            }

            @Override
            public void onVideoDuration(@NotNull YouTubePlayer youTubePlayer, float second) {
                super.onVideoDuration(youTubePlayer, second);
            }
        });
        // Fullscreen changes are only forwarded; this class does not resize or move itself in
        // response.
        youTubePlayerView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                if (youtubePlayerViewExtListener != null) {
                    youtubePlayerViewExtListener.enterFullscreen();
                }
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                if (youtubePlayerViewExtListener != null) {
                    youtubePlayerViewExtListener.exitFullscreen();
                }
            }
        });
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns forwarding off.
     */
    public void setYoutubePlayerViewExtListener(YoutubePlayerViewExtListener listener) {
        this.youtubePlayerViewExtListener = listener;
    }

    /**
     * Each transport method queues its action until the player is ready, and does nothing once
     * release() has cleared the view.
     */
    public void play() {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                    youTubePlayer.play();
                }
            });
        }
    }

    public void pause() {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                    youTubePlayer.pause();
                }
            });
        }
    }

    public void seekTo(float second) {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                    youTubePlayer.seekTo(second);
                }
            });
        }
    }

    /**
     * next and prev ask App for the neighbouring item only when the callback runs, so the App's
     * state at that moment decides which video loads.
     */
    public void next() {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                    ResultYoutubeV3.Search search = application.getNextYoutubeItem();
                    if (search != null) {
                        youTubePlayer.loadVideo(search.getVideo_id(), 0);
                    }
                }
            });
        }
    }

    public void prev() {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                @Override
                public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                    ResultYoutubeV3.Search search = application.getPrevYoutubeItem();
                    if (search != null) {
                        youTubePlayer.loadVideo(search.getVideo_id(), 0);
                    }
                }
            });
        }
    }

    /**
     * Lets callers run their own code against the player with the same readiness deferral; after
     * release() the callback is never run.
     */
    public void getYouTubePlayerWhenReady(YouTubePlayerCallback youTubePlayerCallback) {
        if (youTubePlayerView != null) {
            youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayerCallback);
        }
    }

    /**
     * Nulling the field after release makes every later call that checks it a no-op, including a
     * second call to release.
     */
    public void release() {
        if (youTubePlayerView != null) {
            youTubePlayerView.release();
            youTubePlayerView = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (youtubePlayerViewExtListener != null) {
            youtubePlayerViewExtListener.onTouch(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    public boolean isFullScreen(){
        // After release() the field is null and the NullPointerException is caught, so this
        // reports false instead of throwing.
        try {
            return youTubePlayerView.isFullScreen();
        }catch (Exception e){
            return false;
        }
    }
}
