/*
 * Exercises the playback service that PlaybackTestBase creates, both through its binder and
 * through the queue screen's controls: row taps, next, previous, repeat and shuffle, drag-reorder
 * and delete, the headphone-unplug broadcast, and the equaliser applied when a service is created.
 * Tests that need the screen call openQueueScreen after filling the queue, so the list binds to
 * that queue. Repeat and shuffle state is read back from the shared Setting instance, and the
 * songs' 15-minute length set in the base class is what the 16-minute idles rely on.
 */
package com.ixvodex.media.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.PlayingListActicity;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.VisualizerFake;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Optional;

/** The playback service: its start, and the queue screen (PlayingListActicity) driving it. */
@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest extends PlaybackTestBase {
    /**
     * Set only by openQueueScreen, so tap and every use of rows need that call first.
     */
    private PlayingListActicity screen;
    private RecyclerView rows;

    private void openQueueScreen() {
        screen = Robolectric.buildActivity(PlayingListActicity.class).setup().get();
        rows = screen.findViewById(R.id.activity_playing_list_rcView);
        // The list is measured and laid out by hand at 480x800 because
        // findViewHolderForAdapterPosition finds holders only for rows that have been laid out.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
    }

    /** A device equaliser with five bands (centres in mHz) and +-15 dB. */
    @Implements(Equalizer.class)
    public static class FiveBands extends ShadowEqualizer {
        /**
         * Answers the two parameter queries this test needs and hands every other key to the
         * default shadow.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // A duplicate has its own position and byte order, so switching to native order to
            // read ints leaves the caller's buffer untouched.
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            // A 4-byte key whose int is 1 gets the pair -1500 and 1500, which the class comment
            // gives as the +-15 dB range.
            if (k.limit() == 4 && k.getInt(0) == 1) return Optional.of(v.putShort(0, (short) -1500).putShort(2, (short) 1500));
            // In mHz as the class comment says, so these are 60 Hz, 230 Hz, 910 Hz, 3.6 kHz and 14
            // kHz; band 0 is the 60 Hz band the test checks.
            int[] centres = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};
            // An 8-byte key whose first int is 3 takes the band index from its second int; indexes
            // 0 to 4 are the only ones the array holds.
            if (k.limit() == 8 && k.getInt(0) == 3) return Optional.of(v.putInt(0, centres[k.getInt(4)]));
            return super.getDefaultParameter(key);
        }
    }

    @Test
    @Config(shadows = FiveBands.class)
    public void storedEqualizerPresetAndBassAreAppliedOnStart() {
        // Returns the instance the base setup already loaded with its dao, so these changes are
        // what the new service reads.
        Setting setting = Setting.getInstance(null);
        setting.eqEnable = true;
        setting.eqPreset = EqSetting.getInstance(null).get(8).id; // Rock: +5 dB at 60 Hz
        setting.bassGain = 6; // a +6 dB shelf at 120 Hz: +4.8 dB at 60 Hz
        // A second service is created here because the base one was created before the equaliser
        // was enabled.
        MediaPlaybackService started = Robolectric.buildService(MediaPlaybackService.class).create().get();
        Equalizer eq = ReflectionHelpers.getField(started, "equalizer");
        assertTrue(eq.getEnabled());
        // The preset's +5 dB (500 mB) plus the shelf's +4.8 dB (480 mB) at 60 Hz gives 980 mB on
        // band 0.
        assertEquals(980, eq.getBandLevel((short) 0));
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Checks the queue position, the playing flag and that the player's data source is the content
     * URI of the song at that position.
     */
    private void assertPlaying(int position) throws Exception {
        assertEquals(position, service.getQueuePosition());
        assertTrue(service.isPlaying());
        assertEquals(source(IDS[position]), shadowPlayer.getDataSource());
    }

    @Test
    public void tappedSongPlaysAndQueueFollowsNextPrevRepeatAndShuffle() throws Exception {
        // The queue is filled before the screen opens, so the list shows three rows.
        service.enqueueNoAction(IDS, 0);
        openQueueScreen();
        assertEquals(3, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertPlaying(1);
        // A foreground notification is expected once a tapped row starts playback.
        assertNotNull(shadowOf(playbackService).getLastForegroundNotification());

        tap(R.id.activity_playing_list_controller_ivNext);
        assertPlaying(2);
        tap(R.id.activity_playing_list_controller_ivNext); // last song, repeat off: stays
        assertPlaying(2);
        tap(R.id.activity_playing_list_controller_ivPrev);
        assertPlaying(1);

        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat the current song
        // Advancing 16 minutes passes the 15-minute length of the song, so its end is handled;
        // with repeat-one the same position plays again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertPlaying(1);
        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat all: the end wraps
        tap(R.id.activity_playing_list_controller_ivNext);
        // From position 1 the first next goes to 2 and the second wraps to 0 under repeat-all.
        tap(R.id.activity_playing_list_controller_ivNext);
        assertPlaying(0);
        tap(R.id.activity_playing_list_controller_ivRepeat); // repeat off: the queue ends after its last song
        service.setQueuePosition(2);
        // Song 2 is the last one; running 16 minutes past its start ends it, and with repeat off
        // playback stops without moving the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertFalse(service.isPlaying());
        assertEquals(2, service.getQueuePosition());

        tap(R.id.activity_playing_list_controller_ivShuffle);
        assertEquals(1, Setting.getInstance(null).shuffleMode);
        // Records each position landed on; the assertion needs all three reached within the 40
        // shuffled steps.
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
        // The drag callback is pulled out by reflection so onMove can be called directly instead
        // of simulating a touch drag.
        ItemTouchHelper helper = ReflectionHelpers.getField(screen, "itemTouchHelper");
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(helper, "mCallback");
        // Moving row 0 onto row 1 turns the queue 11, 12, 13 into 12, 11, 13; the playing song 11
        // goes from position 0 to 1.
        drag.onMove(rows, rows.findViewHolderForAdapterPosition(0), rows.findViewHolderForAdapterPosition(1));
        assertArrayEquals(new long[]{12, 11, 13}, service.getQueue());
        assertEquals(1, service.getQueuePosition()); // the playing song moved with its row

        // Row 0 now holds song 12; checking it and deleting leaves 11, 13, so the playing song 11
        // shifts to position 0 and keeps playing.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_playing_list_ivCheck).performClick();
        tap(R.id.activity_playing_list_actionbar_tvDelete);
        assertArrayEquals(new long[]{11, 13}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
        assertTrue(service.isPlaying());
        assertEquals(source(11), shadowPlayer.getDataSource());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void shuffleAndRepeatTappedBeforeTheServiceIsBoundAreSaved() {
        // With no bound service the taps must still write shuffle and repeat into Setting.
        MusicUtils.INSTANCE.setSService(null);
        openQueueScreen();
        tap(R.id.activity_playing_list_controller_ivShuffle);
        tap(R.id.activity_playing_list_controller_ivRepeat);
        assertEquals(1, Setting.getInstance(null).shuffleMode);
        assertEquals(1, Setting.getInstance(null).repeatMode);
    }

    /** The playing row's bars stand on the bottom of their view and stay inside it when it is wider than tall. */
    @Test
    public void visualizerBarsStayInsideAWideView() {
        VisualizerFake bars = new VisualizerFake(app);
        // 140 wide by 70 tall, the wider-than-tall case the test covers.
        bars.measure(View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(70, View.MeasureSpec.EXACTLY));
        bars.layout(0, 0, 140, 70);
        // ys[0] holds the smallest y seen, starting at Float.MAX_VALUE; ys[1] holds the largest,
        // starting at 0.
        float[] ys = {Float.MAX_VALUE, 0};
        // Only drawLine is overridden, so the bounds come from the line segments alone.
        bars.draw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                ys[0] = Math.min(ys[0], Math.min(startY, stopY));
                ys[1] = Math.max(ys[1], Math.max(startY, stopY));
            }
        });
        assertTrue(ys[0] >= 0);
        // The lowest point must be 70 - 70/12, about 64.17, within 0.01.
        assertEquals(70 - 70 / 12f, ys[1], 0.01);
    }

    @Test
    public void unpluggingHeadphonesPausesOnlyWhenTheSettingIsOn() throws Exception {
        service.enqueueNoAction(IDS, 0);
        service.play();
        // With the setting off, the noisy-audio broadcast must leave playback running.
        Setting.getInstance(null).pausePauseWhenHeadsetPlugOut = false;
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The receiver runs on the main looper, so it is drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());
        Setting.getInstance(null).pausePauseWhenHeadsetPlugOut = true;
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
    }
}
