/*
 * Shows the YouTube play queue held by the App instance as a list the user can reorder and select
 * from. It also offers play/pause, next, previous, shuffle and repeat controls for the player
 * owned by the running OverlayServiceYoutube. onCreate copies the App's queue into currentList as
 * ItemYoutubeExt wrappers that carry a checked flag. Drags swap entries in the App's list and
 * shift the App's current index to match; deleting checked rows rebuilds the App's list from
 * currentList. Player state changes arrive through EventBus between onStart and onStop and refresh
 * the play icon and the highlighted row. Shuffle and repeat modes are read from and written to the
 * Setting loaded from the Room database; without the overlay service or its player view, the
 * activity leaves at once.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.adapter.PlayingListYoutubeAdapter;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.EventBusEvent;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlayingListYoutubeActicity extends BaseActivity {

    private ImageView ivPlay, ivNext, ivPrev, ivShuffle, ivRepeat, ivMenuLeft;
    private TextView tvTitle, tvDelete;
    private RecyclerView rcView;
    private ItemTouchHelper itemTouchHelper;
    private PlayingListYoutubeAdapter playingListAdapter;
    /**
     * Shuffle mode values compared against setting.shuffleMode; NORMAL and AUTO share one icon and
     * the same toggle behaviour.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;
    private final int SHUFFLE_AUTO = 2;
    /**
     * Repeat mode values, which the repeat button cycles NONE, CURRENT, ALL, then back to NONE.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;
    private App application;
    private Setting setting;
    /**
     * Holds one wrapper per queue entry, in the App list's order when built; a checked flag marks
     * a row picked for deletion.
     */
    private ArrayList<ItemYoutubeExt> currentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();

        try {
            // If building the database or reading the setting throws, setting stays null, and the
            // shuffle and repeat buttons then get neither icons nor listeners.
            AppDatabase appDatabase = Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "database").build();
            setting = Setting.getInstance(appDatabase.settingDao());
        } catch (Exception ex) {
            Log.e("error get setting: " + ex.getMessage());
        }

        setContentView(R.layout.activity_playing_list);
        tvTitle = findViewById(R.id.activity_playing_list_actionbar_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        rcView = findViewById(R.id.activity_playing_list_rcView);
        ivPlay = findViewById(R.id.activity_playing_list_controller_ivPlay);
        ivNext = findViewById(R.id.activity_playing_list_controller_ivNext);
        ivPrev = findViewById(R.id.activity_playing_list_controller_ivPrev);
        ivMenuLeft = findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        tvDelete = findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        ivShuffle = findViewById(R.id.activity_playing_list_controller_ivShuffle);
        ivRepeat = findViewById(R.id.activity_playing_list_controller_ivRepeat);

        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list and every control are set up only while the overlay service and its player view
        // exist; otherwise the else branch calls onBackPressed.
        if(OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
            for (ResultYoutubeV3.Search search : application.getYoutubeList()) {
                currentList.add(new ItemYoutubeExt(search, false));
            }

            rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
            rcView.setHasFixedSize(true);

            playingListAdapter = new PlayingListYoutubeAdapter(baseActivity, currentList, new PlayingListAdapterListener() {
                @Override
                public void onClick(int position) {
                    try {
                        application.setPositionCurrentYoutube(position);
                        playingListAdapter.setCurrentPosition(position);
                        playingListAdapter.notifyDataSetChanged();
                        startService(new Intent(baseActivity, OverlayServiceYoutube.class));
                    } catch (Exception ex) {
                        Log.e("error set new currentPosition: " + ex.getMessage());
                    }
                }

                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    // itemTouchHelper is assigned later in onCreate, before any drag can begin.
                    itemTouchHelper.startDrag(viewHolder);
                }

                @Override
                public void onClickSelect(int position) {
                    currentList.get(position).setChecked(!currentList.get(position).isChecked());
                    playingListAdapter.notifyDataSetChanged();
                    boolean isShowDelete = false;
                    for (ItemYoutubeExt item : currentList) {
                        if (item.isChecked()) {
                            isShowDelete = true;
                            if (baseApplication.isDarkTheme()) {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                            } else {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                            }
                            ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt item : currentList) {
                                        item.setChecked(true);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                }
                            });
                            tvTitle.setText(getString(R.string.playing_list_unchecked));
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt item : currentList) {
                                        item.setChecked(false);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                    resetActionbar();
                                }
                            });
                            tvDelete.setVisibility(View.VISIBLE);
                            // One checked row is enough to decide; the listeners are replaced on
                            // each toggle, not stacked.
                            break;
                        }
                    }

                    if (!isShowDelete) {
                        resetActionbar();
                    }
                }
            });

            try {

                // Only the PLAYING state shows the pause icon and marks the adapter as playing;
                // any other tracker state shows play. A failure is only logged.
                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            } catch (Exception ex) {
                Log.e("error gen current list audioData: " + ex.getMessage());
            }

            genTitle();
            // The highlight index is set before the adapter is attached, and the list scrolls so
            // the current entry is in view.
            playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
            rcView.setAdapter(playingListAdapter);
            rcView.scrollToPosition(application.getPositionCurrentYoutube());

            PlaylingListItemTouchHelper callbackTouchHelper = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
                @Override
                public void onMove(int fromPosition, int toPosition) {
                    try {
                        int newPosition;
                        int currentPosition = application.getPositionCurrentYoutube();
                        Log.i("old currentPosition: " + currentPosition);
                        if (fromPosition < toPosition) {
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(application.getYoutubeList(), i, i + 1);
                            }

                            if (currentPosition == fromPosition) {
                                newPosition = toPosition;
                            } else if (currentPosition >= fromPosition && currentPosition <= toPosition) {
                                newPosition = currentPosition - 1;
                            } else {
                                newPosition = currentPosition;
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(application.getYoutubeList(), i, i - 1);
                            }

                            if (currentPosition == fromPosition) {
                                newPosition = toPosition;
                            } else if (currentPosition >= toPosition && currentPosition <= fromPosition) {
                                newPosition = currentPosition + 1;
                            } else {
                                newPosition = currentPosition;
                            }
                        }

                        Log.v("new currentPosition: " + newPosition);
                        // The App index is stored first, then the adapter highlight is updated,
                        // then the adapter moves its own row.
                        application.setPositionCurrentYoutube(newPosition);
                        playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                        playingListAdapter.onItemMove(fromPosition, toPosition);
                    } catch (Exception ex) {
                        Log.e("error move item: " + ex.getMessage());
                    }
                }

                @Override
                public void onDelete(int position) {
                }
            });

            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The current entry is captured before removal so its new index can be
                        // found by video id afterwards.
                        ResultYoutubeV3.Search currentItem = application.getCurrentYoutubeItem();
                        int i = 0;
                        while (i < currentList.size()) {
                            if (currentList.get(i).isChecked()) {
                                currentList.remove(i);
                                continue;
                            }
                            i++;
                        }

                        if (currentList.size() > 0) {
                            ArrayList<ResultYoutubeV3.Search> searchArrayList = new ArrayList<>();
                            int position = -1;
                            // Rebuilds the App's queue from the remaining rows; if several rows
                            // share the current video id, position ends on the last match.
                            for (int j = 0; j < currentList.size(); j++) {
                                searchArrayList.add(currentList.get(j).getItem());
                                if (currentItem.getVideo_id().equals(currentList.get(j).getItem().getVideo_id())) {
                                    position = j;
                                }
                            }

                            // If the current item was itself deleted, the queue and the highlight
                            // restart at index 0.
                            if (position != -1) {
                                application.setupYoutubeList(searchArrayList, position);
                            } else {
                                application.setupYoutubeList(searchArrayList, 0);
                            }
                            playingListAdapter.setCurrentPosition(position != -1 ? position : 0);
                        } else {
                            // When every row was deleted, the queue and the rows keep only the
                            // current item, so it never becomes empty.
                            ArrayList<ResultYoutubeV3.Search> searchArrayList = new ArrayList<>();
                            searchArrayList.add(currentItem);
                            currentList.add(new ItemYoutubeExt(currentItem, false));
                            application.setupYoutubeList(searchArrayList, 0);
                            playingListAdapter.setCurrentPosition(0);
                        }
                        playingListAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        Log.e("error delete playinglist " + ex.getMessage());
                    }

                    // Runs even when the deletion threw, so selection mode always ends and the
                    // title count is recomputed from the App's list.
                    resetActionbar();
                }
            });

            itemTouchHelper = new ItemTouchHelper(callbackTouchHelper);
            itemTouchHelper.attachToRecyclerView(rcView);

            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            // Toggles only between PLAYING and PAUSED; in any other state the tap
                            // does nothing. The icon is not changed here; onMessageEvent updates
                            // it when a state-change event arrives.
                            if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();

                            } else if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PAUSED) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                            }
                        }
                    } catch (Exception ex) {

                    }
                }
            });

            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Errors here, such as the service or its view no longer existing, are
                        // ignored.
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    } catch (Exception ex) {

                    }
                }
            });

            ivPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } catch (Exception ex) {

                    }
                }
            });

            if (setting != null) {
                // A mode value outside the three constants leaves the layout's default icon.
                switch (setting.shuffleMode) {
                    case SHUFFLE_NONE:
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                        break;
                    case SHUFFLE_NORMAL:
                    case SHUFFLE_AUTO:
                        ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                        break;
                }

                ivShuffle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles between NONE and NORMAL; AUTO also goes to NONE, so this button
                        // never sets AUTO.
                        switch (setting.shuffleMode) {
                            case SHUFFLE_NONE:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                                setting.setShuffleMode(SHUFFLE_NORMAL);
                                break;
                            case SHUFFLE_NORMAL:
                            case SHUFFLE_AUTO:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                                setting.setShuffleMode(SHUFFLE_NONE);
                                break;
                        }
                    }
                });

                switch (setting.repeatMode) {
                    case REPEAT_NONE:
                        ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                        break;
                    case REPEAT_CURRENT:
                        ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                        break;
                    case REPEAT_ALL:
                        ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                        break;
                }

                ivRepeat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap advances one step in the NONE → CURRENT → ALL → NONE cycle,
                        // keeping icon and stored mode in step.
                        switch (setting.repeatMode) {
                            case REPEAT_NONE:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                                setting.setRepeatMode(REPEAT_CURRENT);
                                break;
                            case REPEAT_CURRENT:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                                setting.setRepeatMode(REPEAT_ALL);
                                break;
                            case REPEAT_ALL:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                                setting.setRepeatMode(REPEAT_NONE);
                                break;
                        }
                    }
                });
            }

            // Light theme also recolours the title and delete label with the app's dark colour.
            if (baseApplication.isDarkTheme()) {
                ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
            } else {
                ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
                tvTitle.setTextColor(baseApplication.getColorDark());
                tvDelete.setTextColor(baseApplication.getColorDark());
            }
        }else{
            onBackPressed();
        }
    }

    /**
     * Leaves selection mode: restores the close icon and its back action, rewrites the count title
     * and hides the delete label.
     */
    private void resetActionbar() {
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        }

        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        genTitle();
        tvDelete.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, so events sent while it is stopped are
        // not received and the last shown state remains.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        try {
            switch (event.getAction()) {
                case "action_youtube_player_state_change":
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                        playingListAdapter.setPlaying(true);
                    } else {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                        playingListAdapter.setPlaying(false);
                    }
                    playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                    playingListAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    private void genTitle() {
        // Replaces the placeholder "xxxxxx" in the title resource with the size of the App's
        // queue, not currentList; 12 entries gives the string with "12" in its place.
        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", application.getYoutubeList().size() + ""));
    }
}
