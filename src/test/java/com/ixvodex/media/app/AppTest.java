/*
 * Checks what App does at start-up: the folders it makes, the single daily repeating alarm it
 * schedules, and how it treats a sleep timer saved in Settings. Robolectric has already created
 * and started App before each test, so calling onCreate again is a second start. Settings timer
 * fields are written before that second start to see whether the timer is re-armed or cleared. The
 * alarm is read back from the AlarmManager shadow, and its saved Intent is handed straight to the
 * receiver instead of waiting a day.
 */
package com.ixvodex.media.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.ixvodex.media.activity.SplashActivity;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.receiver.BroadcastReceiverAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * One day in milliseconds (86,400,000): both the repeat interval and the lead time expected of
     * the daily alarm.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * The application Robolectric built for this test, cast to App so setUpTimer can be called.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void startMakesFoldersAndSetsOneDailyAlarmADayAhead() {
        // The first start, run by Robolectric before the test body, must already have created the
        // nested folder.
        assertTrue(new File(app.getFilesDir(), "youtube/playlist").isDirectory());
        app.onCreate(); // a second start replaces the alarm instead of adding one
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(DAY, alarm.getIntervalMs());
        // The trigger is a day after the second start, with up to one minute allowed for the time
        // between onCreate and this read: 86,370,000 passes, while 86,400,001 fails the upper
        // bound.
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue("fires " + ahead + " ms ahead", ahead > DAY - 60_000 && ahead <= DAY);
        assertEquals(BroadcastReceiverAlarm.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyAlarmShowsNotificationThatOpensTheApp() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // Delivers the alarm's own saved Intent to a new receiver, so the test needs no clock
        // advance.
        new BroadcastReceiverAlarm().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) assumes the receiver posted at least one notification; an empty list throws here.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void savedFutureTurnOffIsReArmedOnStart() {
        Settings.setLastOneTimer(true); // at expiry only raises the flag (the other mode exits the process)
        Settings.setTurnOff(true);
        // Thirty minutes ahead, so idling 29 minutes must leave the flag down and 2 more (31 in
        // all) must raise it.
        Settings.setTurnOffTime(System.currentTimeMillis() + 30 * 60_000L);
        app.onCreate();
        // Start clears the flag; it comes back only when the re-armed timer expires.
        assertFalse(Settings.isTurnOff());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertFalse(Settings.isTurnOff());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(Settings.isTurnOff());
    }

    @Test
    public void expiredTurnOffIsClearedOnStartAndOffClearsTheWaitingFlag() {
        Settings.setTurnOff(true);
        // One second in the past, so start sees an already expired timer and resets the stored
        // time to 0.
        Settings.setTurnOffTime(System.currentTimeMillis() - 1000);
        app.onCreate();
        assertEquals(0L, Settings.getTurnOffTimer());
        assertFalse(Settings.isTurnOff());
        Settings.setTurnOff(true); // a "last one" timer ran out; then the timer dialog's Off
        // Called with no stop time stored, so it must also drop a flag that is still raised.
        app.setUpTimer();
        assertFalse(Settings.isTurnOff());
    }
}
