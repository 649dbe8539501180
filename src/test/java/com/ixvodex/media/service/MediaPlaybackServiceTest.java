package com.ixvodex.media.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.PlayingListActicity;
import com.ixvodex.media.setting.model.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The queue screen (PlayingListActicity) driving the playback service. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest extends PlaybackTestBase {
    private PlayingListActicity screen;
    private RecyclerView rows;

    private void openQueueScreen() {
        screen = Robolectric.buildActivity(PlayingListActicity.class).setup().get();
        rows = screen.findViewById(R.id.activity_playing_list_rcView);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    private void assertPlaying(int position) throws Exception {
        assertEquals(position, service.getQueuePosition());
        assertTrue(service.isPlaying());
        assertEquals(source(IDS[position]), shadowPlayer.getDataSource());
    }

    @Test
    public void tappedSongPlaysAndQueueFollowsNextPrevRepeatAndShuffle() throws Exception {
        service.enqueueNoAction(IDS, 0);
        openQueueScreen();
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertPlaying(1);
        assertNotNull(shadowOf(playbackService).getLastForegroundNotification());

        tap(R.id.activity_playing_list_controller_ivNext);
        assertPlaying(2);
        tap(R.id.activity_playing_list_controller_ivNext); // last song, repeat off: stays
        assertPlaying(2);
        tap(R.id.activity_playing_list_controller_ivPrev);
        assertPlaying(1);

        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat the current song
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertPlaying(1);
        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat all: the end wraps
        tap(R.id.activity_playing_list_controller_ivNext);
        tap(R.id.activity_playing_list_controller_ivNext);
        assertPlaying(0);
        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat off: the queue ends after its last song
        service.setQueuePosition(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertFalse(service.isPlaying());
        assertEquals(2, service.getQueuePosition());

        tap(R.id.activity_playing_list_controller_ivShuffle);
        assertEquals(1, Setting.getInstance(null).shuffleMode);
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 40; i++) {
            tap(R.id.activity_playing_list_controller_ivNext);
            seen[service.getQueuePosition()] = true;
        }
        assertArrayEquals(new boolean[]{true, true, true}, seen);
    }

    @Test
    public void queueScreenReorderAndDeleteReachTheService() throws Exception {
        service.enqueueNoAction(IDS, 0);
        service.play();
        openQueueScreen();
        ItemTouchHelper helper = ReflectionHelpers.getField(screen, "itemTouchHelper");
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1));
        assertArrayEquals(new long[]{12, 11, 13}, service.getQueue());
        assertEquals(1, service.getQueuePosition()); // the playing song moved with its row

        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_playing_list_ivCheck).performClick();
        tap(R.id.activity_playing_list_actionbar_tvDelete);
        assertArrayEquals(new long[]{11, 13}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());
        assertEquals(source(11), shadowPlayer.getDataSource());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void unpluggingHeadphonesPausesOnlyWhenTheSettingIsOn() throws Exception {
        service.enqueueNoAction(IDS, 0);
        service.play();
        Setting.getInstance(null).pausePauseWhenHeadsetPlugOut = false;
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        Setting.getInstance(null).pausePauseWhenHeadsetPlugOut = true;
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }
}
