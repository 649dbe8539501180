/*
 * Displays the playback service's current queue as a reorderable, multi-select list and mirrors
 * the player state in a small controller bar. On creation it fetches the service handle from
 * MusicUtils, rebuilds rows by matching each queued id against the sorted library in DataHolder,
 * and wires the adapter, drag helper and buttons. Row taps, drags and deletions are sent to the
 * service first and then reflected in the adapter, which shares currentList with this activity.
 * Local broadcasts received between onStart and onStop keep the play icon and highlighted row in
 * step with the service. Shuffle and repeat buttons exist only when the Setting loaded.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.ixvodex.media.adapter.PlayingListAdapter;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;

import java.util.ArrayList;

public class PlayingListActicity extends BaseActivity {
    private TextView tvTitle;
    private TextView tvDelete;
    private RecyclerView rcView;
    private ImageView ivMenuLeft;
    private ImageView ivPlay;
    private ImageView ivNext;
    private ImageView ivPrev;
    private PlayingListAdapter playingListAdapter;
    /**
     * Read once in onCreate and never refreshed, so it may be null if no service was bound yet;
     * every use sits inside a try block, so a null handle turns taps into silent no-ops.
     */
    private IMediaPlaybackService mService = null;
    private ItemTouchHelper itemTouchHelper;

    private ImageView ivShuffle;
    private ImageView ivRepeat;
    /**
     * Integer codes compared against setting.shuffleMode and passed unchanged to the service, so
     * they must match the values both of them use.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;
    private final int SHUFFLE_AUTO = 2;

    /**
     * Repeat codes, used the same way as the shuffle codes: stored in Setting and sent to the
     * service.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;

    /**
     * Stays null when loading fails, in which case the shuffle and repeat buttons get neither
     * icons nor click listeners.
     */
    private Setting setting;
    /**
     * Rows handed to the adapter; every change made here is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private ArrayList<AudioDataExt> currentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from building the database or reading the setting is logged and swallowed,
        // leaving setting null rather than aborting the screen.
        try {
            AppDatabase db = Room.databaseBuilder(getApplicationContext(),
                    AppDatabase.class, "database").build();
            setting = Setting.getInstance(db.settingDao());
        } catch (Exception e) {
            Log.e("error get setting: " + e.getMessage());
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
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mService = MusicUtils.INSTANCE.getSService();

        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setHasFixedSize(true);
        // The listener below drives three gestures: tapping a row to jump to it, dragging a handle
        // to reorder, and toggling a row's check box for deletion.
        playingListAdapter = new PlayingListAdapter(baseActivity, currentList, new PlayingListAdapterListener() {
            @Override
            public void onClick(int index) {
                try {
                    // The service moves first; if it throws, the adapter's highlight is left where
                    // it was.
                    mService.setQueuePosition(index);
                    playingListAdapter.setCurrentPosition(index);
                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // itemTouchHelper is assigned further down in onCreate, after this listener is
                // created but before the list can be touched.
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onClickSelect(int position) {
                // Flip the tapped row's check state, then scan the whole list, because the action
                // bar depends on whether any row is checked, not just the tapped one.
                boolean isSelected = currentList.get(position).isChecked();
                currentList.get(position).setChecked(!isSelected);
                playingListAdapter.notifyDataSetChanged();

                isSelected = false;
                for (AudioDataExt audioDataExt : currentList) {
                    if (audioDataExt.isChecked()) {
                        isSelected = true;
                        break;
                    }
                }

                // While at least one row is checked, the bar is in selection mode: the left icon
                // checks every row, tapping the title clears every check, and the delete label is
                // visible.
                if (isSelected) {
                    if (baseApplication.isDarkTheme()) {
                        ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                    } else {
                        ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                    }
                    // Replaces the back-navigation listener; resetActionbar puts it back once no
                    // row is checked.
                    ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (AudioDataExt audioDataExt : currentList) {
                                audioDataExt.setChecked(true);
                            }
                            playingListAdapter.notifyDataSetChanged();
                        }
                    });

                    tvTitle.setText(getString(R.string.playing_list_unchecked));
                    // The title keeps this listener after resetActionbar; with no rows checked, a
                    // later tap only unchecks nothing and resets the bar again.
                    tvTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (AudioDataExt audioDataExt : currentList) {
                                audioDataExt.setChecked(false);
                            }
                            playingListAdapter.notifyDataSetChanged();
                            resetActionbar();
                        }
                    });

                    tvDelete.setVisibility(View.VISIBLE);

                } else {
                    // Unchecking the last checked row returns the bar to its normal
                    // close-and-count state.
                    resetActionbar();
                }

            }
        });

        // Stays 0 when there is no service, no queue or an exception, so the list opens at the
        // top.
        int currentPosition = 0;
        try {
            if (mService != null && mService.getQueue() != null) {
                // Each queued id is matched to the first library entry with the same id and added
                // unchecked; ids with no match in the library get no row.
                for (long id : mService.getQueue()) {
                    for (AudioData audioData : DataHolder.Companion.getInstance().getListMusicAllSorted()) {
                        if (audioData.getId() == id) {
                            currentList.add(new AudioDataExt(audioData, false));
                            break;
                        }
                    }
                }
                // The initial play icon and the adapter's playing flag are read from the service
                // here; later changes arrive through the broadcast receivers.
                currentPosition = mService.getQueuePosition();
                if (mService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            }
        } catch (Exception e) {
            Log.e("error gen current list audioData: " + e.getMessage());
        }

        // Runs after the rows are built so the title shows the final count.
        genTitle();

        // The adapter is attached only after currentList is filled and the position set, then the
        // view scrolls so the current track is on screen.
        playingListAdapter.setCurrentPosition(currentPosition);
        rcView.setAdapter(playingListAdapter);
        rcView.scrollToPosition(currentPosition);
        //touch item
        ItemTouchHelper.Callback callback = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
            @Override
            public void onMove(int from, int to) {
                try {
                    // The service reorders its queue first, then the adapter takes the playing
                    // position the service now reports, and only then moves its own row, so a
                    // failing service call leaves the rows untouched.
                    mService.moveQueueItem(from, to);
                    playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                    playingListAdapter.onItemMove(from, to);
                } catch (Exception e) {
                    Log.e("error move item: " + e.getMessage());
                }
            }

            @Override
            public void onDelete(int position) {

            }
        });

        // Deletes every checked row, then rebuilds the service queue from the rows that remain,
        // keeping the playing track selected when it survives.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Read the playing track's id before removing rows, because removal shifts
                    // indices and the service position would then point at a different row. It is
                    // read from the service queue, which holds ids that have no row here.
                    long id = mService.getQueue()[mService.getQueuePosition()];

                    // The index only advances when a row is kept, because removing a row shifts
                    // the next one into slot i. Example: rows A,B,C,D with B and D checked: i=0
                    // keeps A, i=1 removes B, C moves into slot 1 and is kept, i=2 removes D,
                    // leaving A,C.
                    int i = 0;
                    while (i < currentList.size()) {
                        if (currentList.get(i).isChecked()) {
                            currentList.remove(i);
                        } else {
                            i = i + 1;
                        }
                    }

                    // Continuing the example with C playing: the new queue is A,C and C's index 1
                    // becomes the new position for both the adapter and the service.
                    if (currentList.size() > 0) {
                        long[] newQueue = new long[currentList.size()];
                        // Remains -1 when the playing id is not among the surviving rows.
                        int newCurrentPosition = -1;
                        for (i = 0; i < currentList.size(); i++) {
                            newQueue[i] = currentList.get(i).getAudioData().getId();
                            if (newQueue[i] == id) {
                                newCurrentPosition = i;
                            }
                        }
                        playingListAdapter.setCurrentPosition(newCurrentPosition);
                        mService.enqueueNoAction(newQueue, newCurrentPosition);
                    } else {
                        // When every row was deleted, the service queue is replaced with just the
                        // playing track at position 0, while the list shown here is empty.
                        long[] newQueue = new long[1];
                        newQueue[0] = id;
                        mService.enqueueNoAction(newQueue, 0);
                    }
                    // Redraws after both branches, so removed rows disappear and the new highlight
                    // shows.
                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error delete playinglist " + e.getMessage());
                }

                // Runs even when the deletion threw, so the bar always leaves selection mode.
                resetActionbar();
            }
        });


        // Attaching the helper is what makes drags from onStartDrag and the callback's onMove take
        // effect.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rcView);

        // Only sends the toggle; the icon changes when the matching play or pause broadcast
        // arrives.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mService != null) {
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });

        // Next and previous only call the service; the highlighted row updates through
        // onPlayerNext and onPlayerPrev.
        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mService.next();
                } catch (Exception e) {
                }
            }
        });

        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mService.prev();
                } catch (Exception e) {
                }
            }
        });

        if (setting != null) {
            // A mode value outside the three codes leaves the icon as set in the layout.
            switch (setting.shuffleMode) {
                case SHUFFLE_NONE:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                    break;
                case SHUFFLE_NORMAL:
                case SHUFFLE_AUTO:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                    break;
            }

            // NORMAL and AUTO show the same icon, and tapping either goes to NONE, so AUTO is
            // never entered from here. The setting is saved before the service call, and a failed
            // call (no service bound yet, or a RemoteException) is ignored, so the icon and saved
            // setting can change even if the service did not.
            ivShuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (setting.shuffleMode) {
                        case SHUFFLE_NONE:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                            setting.setShuffleMode(SHUFFLE_NORMAL);
                            try {
                                mService.setShuffleMode(SHUFFLE_NORMAL);
                            } catch (Exception e) {
                            }
                            break;
                        case SHUFFLE_NORMAL:
                        case SHUFFLE_AUTO:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                            setting.setShuffleMode(SHUFFLE_NONE);
                            try {
                                mService.setShuffleMode(SHUFFLE_NONE);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });

            // One icon for each of the three repeat codes; any other value keeps the layout's
            // icon.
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
                public void onClick(View view) {
                    // Each tap advances one step in the cycle NONE to CURRENT to ALL and back to
                    // NONE, updating icon, saved setting and service in that order; a failed
                    // service call is ignored, so the icon and saved setting still change.
                    switch (setting.repeatMode) {
                        case REPEAT_NONE:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            try {
                                mService.setRepeatMode(REPEAT_CURRENT);
                            } catch (Exception e) {
                            }
                            break;
                        case REPEAT_CURRENT:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            setting.setRepeatMode(REPEAT_ALL);
                            try {
                                mService.setRepeatMode(REPEAT_ALL);
                            } catch (Exception e) {
                            }
                            break;
                        case REPEAT_ALL:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            setting.setRepeatMode(REPEAT_NONE);
                            try {
                                mService.setRepeatMode(REPEAT_NONE);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
        }

        //apply theme to action bar
        if (baseApplication.isDarkTheme()) {
            // The light theme also recolours the title and delete label, while the dark theme
            // keeps the colours set in the layout.
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
            tvTitle.setTextColor(baseApplication.getColorDark());
            tvDelete.setTextColor(baseApplication.getColorDark());
        }
    }

    /**
     * Undoes selection mode: restores the theme's close icon and its back-navigation listener,
     * rewrites the count title and hides the delete label. Call it after the checked rows change
     * so the bar matches them.
     */
    private void resetActionbar() {
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        }
        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        genTitle();
        tvDelete.setVisibility(View.GONE);
    }

    /**
     * Sets the pause icon and marks the adapter as playing. The null checks let a broadcast that
     * arrives before the views and adapter exist do nothing.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
            }

            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(true);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Mirror of onPlayerResume: the play icon and a not-playing adapter.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null) {
                ivPlay.setImageResource(R.drawable.ext_ic_media_play);
            }

            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(false);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Next and previous both re-read the position from the service instead of stepping by one, so
     * shuffle and repeat modes are respected.
     */
    private BroadcastReceiver onPlayerNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver onPlayerPrev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    /**
     * The four receivers are registered with the app-local broadcast manager for as long as the
     * activity is started; onStop removes them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerNext, new IntentFilter(MediaPlaybackService.Companion.getNEXT_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPrev, new IntentFilter(MediaPlaybackService.Companion.getPREVIOUS_ACTION()));
    }

    /**
     * Any exception during unregistering is swallowed so stopping the activity cannot fail here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerNext);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPrev);
        } catch (Exception e) {
        }
    }

    /**
     * Fills the title by replacing the "xxxxxx" token in the string resource with the row count;
     * for example, 12 rows puts 12 in its place.
     */
    private void genTitle() {
        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", "" + currentList.size()));
    }
}
