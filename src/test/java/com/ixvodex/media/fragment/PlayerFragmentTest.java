/*
 * Drives PlayerFragment inside a bare FragmentActivity against the playback service from
 * PlaybackTestBase, clicking real views and advancing Robolectric's paused main looper to run
 * timers. Sleep-timer tests pick a duration in the timer dialog and then run the clock through
 * runTrapped. runTrapped installs a SecurityManager, so the process exit at expiry is recorded as
 * a status instead of ending the JVM. Equaliser tests seed the service's Equalizer with a band
 * range and centre frequencies through reflection, then move sliders and read back band levels and
 * the player's channel volumes. The preset test passes EqSelectActivity's result back to the host
 * by hand.
 */
package com.ixvodex.media.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Dialog;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.ext.Croller;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.service.PlaybackTestBase;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;

/** The player's pages: sleep timer, equaliser, bass and preset choice, against the playback service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest extends PlaybackTestBase {
    /**
     * Set only by openPlayer; tests that never call it leave both fields null.
     */
    private FragmentActivity host;
    private PlayerFragment fragment;

    /** Records System.exit (App.turnOff ends the process) instead of letting it end the test run. */
    private static class ExitTrap extends SecurityManager {
        /**
         * The status given to System.exit, or null while no exit has been attempted.
         */
        Integer status;

        /**
         * Allows every other permission check, so installing this manager blocks nothing but exit.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            // Throwing is what prevents the exit; the exception unwinds out of the looper task and
            // into runTrapped.
            throw new SecurityException("exit " + status);
        }
    }

    private void openPlayer() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PlayerFragment();
        // commitNow attaches the fragment synchronously, so getView is non-null at once; idle with
        // a zero duration then runs posted work without moving the clock.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle(Duration.ZERO);
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private Dialog timerDialog() {
        // Clicking the alarm icon shows the timer dialog, which is then taken as the most recently
        // shown dialog.
        fragment.getView().findViewById(R.id.rotate_album_ivAlarm).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the clock for d with System.exit trapped; returns the exit status, or null. */
    private static Integer runTrapped(Duration d) {
        ExitTrap trap = new ExitTrap();
        System.setSecurityManager(trap);
        try {
            idle(d);
        } catch (RuntimeException e) {
            // A looper exception is swallowed only when the trap recorded an exit; any other
            // failure is rethrown.
            if (trap.status == null) throw e;
        } finally {
            // Removed in finally, so later code runs without the trap even when idle threw.
            System.setSecurityManager(null);
        }
        return trap.status;
    }

    private void playFirstSong() throws Exception {
        // Queues the library IDs starting at index 0 without playing, then play starts that first
        // song.
        service.enqueueNoAction(IDS, 0);
        service.play();
    }

    @Test
    public void tenMinuteTimerStopsPlaybackAndTheApp() throws Exception {
        playFirstSong();
        openPlayer();
        Dialog d = timerDialog();
        d.findViewById(R.id.dialog_alarm_10).performClick();
        d.findViewById(R.id.dialog_alarm_tvOk).performClick();
        idle(Duration.ofSeconds(1));
        String shown = fragment.getTextViewAlarm().getText().toString(); // wall-clock time left
        // Either text passes because the label is computed from wall-clock time, which may have
        // crossed a second boundary during the one-second idle.
        assertTrue(shown, shown.equals("10:00") || shown.equals("9:59"));
        // At 9 minutes 1 second in total there is no exit yet; two more minutes reach 11:01, past
        // the 10-minute mark, and give exit status 0.
        assertNull(runTrapped(Duration.ofMinutes(9)));
        assertTrue(service.isPlaying());
        assertEquals(Integer.valueOf(0), runTrapped(Duration.ofMinutes(2)));
        assertFalse(service.isPlaying());
        // The media player is back in IDLE, so it has been reset rather than only paused.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowPlayer.getState());
    }

    @Test
    public void lastOneModeWaitsForTheSongToEnd() throws Exception {
        playFirstSong();
        openPlayer();
        Dialog d = timerDialog();
        d.findViewById(R.id.dialog_alarm_last_one).performClick();
        // Mode is chosen before the duration; in this mode expiry only raises the flag.
        d.findViewById(R.id.dialog_alarm_10).performClick();
        d.findViewById(R.id.dialog_alarm_tvOk).performClick();
        // After 11 minutes the timer has expired, but instead of exiting the app raises the flag
        // and keeps playing.
        assertNull(runTrapped(Duration.ofMinutes(11)));
        assertTrue(Settings.isTurnOff());
        assertTrue(service.isPlaying());
        assertEquals(Integer.valueOf(0), runTrapped(Duration.ofMinutes(5))); // the 15-minute song ends
        assertFalse(service.isPlaying());
    }

    @Test
    public void customTimerSurvivesOkInTheNextTimerDialog() {
        openPlayer();
        timerDialog().findViewById(R.id.dialog_alarm_custom).performClick();
        // OK in the minutes picker: 45 minutes.
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // The picker's choice is stored as a stop time, so any value other than 0 shows the custom
        // timer took effect.
        long custom = Settings.getTurnOffTimer();
        assertNotEquals(0L, custom);
        // Pressing OK without picking a new duration must keep the custom stop time, neither
        // clearing it nor replacing it.
        timerDialog().findViewById(R.id.dialog_alarm_tvOk).performClick();
        assertEquals(custom, Settings.getTurnOffTimer());
    }

    @Test
    public void eqBandBassTrebleAndBalanceReachTheEffectsAndVolume() throws Exception {
        playFirstSong();
        // The service's own Equalizer, read from a private field so the test sees exactly what the
        // UI writes.
        Equalizer eq = ReflectionHelpers.getField(playbackService, "equalizer");
        // A device with the usual five bands (centres in mHz) and +-15 dB.
        ReflectionHelpers.callInstanceMethod(eq, "setParameter", from(int[].class, new int[]{1}), from(short[].class, new short[]{-1500, 1500}));
        // In milliHertz: 60,000 is 60 Hz and 14,000,000 is 14 kHz; the loop gives band b the
        // centre at index b.
        int[] centres = {60_000, 230_000, 910_000, 3_600_000, 14_000_000};
        for (int b = 0; b < 5; b++) {
            ReflectionHelpers.callInstanceMethod(eq, "setParameter", from(int[].class, new int[]{3, b}), from(int[].class, new int[]{centres[b]}));
        }
        openPlayer();
        ((ViewPager) fragment.getView().findViewById(R.id.fragment_player_vp)).setCurrentItem(1, false);
        idle(Duration.ZERO);
        View eqPage = fragment.getEqTabSetting();
        View bassPage = fragment.getView(); // holds the only bass page

        ((Switch) eqPage.findViewById(R.id.eq_tab_swEnable)).setChecked(true);
        ((ViewPager) fragment.getView().findViewById(R.id.fragment_player_vp)).setCurrentItem(2, false);
        assertTrue(bassPage.findViewById(R.id.bassGain).isEnabled()); // the Bass page follows the switch
        ((VerticalSeekBar) eqPage.findViewById(R.id.eq_tab_eq60)).setProgress(15); // +5 dB at 60 Hz
        assertTrue(eq.getEnabled());
        // Band levels read back in millibels, so +5 dB is 500.
        assertEquals(500, eq.getBandLevel((short) 0));
        ((Croller) bassPage.findViewById(R.id.bassGain)).setProgress(20); // +10 dB shelf at 120 Hz: +8 dB at 60 Hz
        // 1300 is the slider's 500 plus the shelf's 800 at 60 Hz, so bass adds to the band setting
        // instead of replacing it.
        assertEquals(1300, eq.getBandLevel((short) 0));
        ((Croller) bassPage.findViewById(R.id.trebleGain)).setProgress(20); // +10 dB shelf at 20 kHz: +3.3 dB at 14 kHz
        // A delta of 1 allows for rounding of the shelf gain computed at 14 kHz.
        assertEquals(329, eq.getBandLevel((short) 4), 1);
        ((android.widget.SeekBar) bassPage.findViewById(R.id.boostLeftRight)).setProgress(15);
        // Balance works through the player's channel volumes, not the equaliser: left falls to
        // about a third and right stays at full.
        assertEquals(1 / 3f, shadowPlayer.getLeftVolume(), 0.01);
        assertEquals(1f, shadowPlayer.getRightVolume(), 0.01);

        ((Switch) eqPage.findViewById(R.id.eq_tab_swEnable)).setChecked(false);
        // Switching off returns band 0 to flat and disables the effect, undoing both the slider
        // and the bass shelf.
        assertEquals(0, eq.getBandLevel((short) 0));
        assertFalse(eq.getEnabled());
    }

    @Test
    public void eqSelectPicksAPresetForThePlayerAndAddsANamedOne() throws Exception {
        openPlayer();
        ((Switch) fragment.getEqTabSetting().findViewById(R.id.eq_tab_swEnable)).setChecked(true);
        fragment.getEqTabSetting().findViewById(R.id.eq_tab_tvPreset).performClick();
        // The preset label starts EqSelectActivity for a result; the request is read from the
        // host's shadow instead of being launched.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(EqSelectActivity.class.getName(), started.intent.getComponent().getClassName());
        EqSelectActivity select = Robolectric.buildActivity(EqSelectActivity.class, started.intent).setup().get();
        RecyclerView list = select.findViewById(R.id.activity_select_eq_rcView);
        // Measuring and laying out the list by hand makes the RecyclerView bind its rows, so
        // position 2 has a view holder to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // The same list object grows when a preset is added further down, so its size is read
        // again there to see the new entry.
        ArrayList<EqSetting> presets = EqSetting.getInstance(null);
        EqSetting chosen = presets.get(2);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The select screen finishes with result code 11; receiveResult hands that code and its
        // Intent to the host the way Android would.
        assertEquals(11, shadowOf(select).getResultCode());
        shadowOf(host).receiveResult(started.intent, 11, shadowOf(select).getResultIntent());
        // The chosen id ends up in the shared Setting, and the label shows the preset's name.
        assertEquals(chosen.id, Setting.getInstance(null).eqPreset);
        assertEquals(chosen.name, ((TextView) fragment.getEqTabSetting().findViewById(R.id.eq_tab_tvPreset)).getText().toString());

        // A fresh select screen, started without an Intent, is used for adding a preset.
        select = Robolectric.buildActivity(EqSelectActivity.class).setup().get();
        int before = presets.size();
        select.findViewById(R.id.activity_select_eq_ivAdd).performClick();
        ((TextView) select.findViewById(R.id.favorite_view_rlAdd_et)).setText("Late night");
        select.findViewById(R.id.favorite_view_rlAdd_tvOk).performClick();
        // Saving happens off the main thread, so the test polls up to 100 times at 50 ms intervals
        // (5 s) for the list to grow, then idles to run the UI update.
        for (int i = 0; i < 100 && presets.size() == before; i++) Thread.sleep(50);
        idle(Duration.ZERO);
        assertEquals(before + 1, presets.size());
        assertEquals("Late night", presets.get(before).name);
        // After saving, the add row is hidden and the adapter count includes the new preset.
        assertEquals(View.GONE, select.findViewById(R.id.favorite_view_rlAdd).getVisibility());
        assertEquals(before + 1, ((RecyclerView) select.findViewById(R.id.activity_select_eq_rcView)).getAdapter().getItemCount());
    }
}
