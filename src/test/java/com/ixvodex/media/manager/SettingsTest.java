/*
 * Checks that the stop time stored with setTurnOffTime is returned unchanged by getTurnOffTimer,
 * which reads 0 when none has been set.
 */
package com.ixvodex.media.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void turnOffTimeSetIsWhatTheTimerReads() {
        assertEquals(0L, Settings.getTurnOffTimer());
        // Ten minutes ahead, 600,000 ms.
        long stopAt = System.currentTimeMillis() + 600000;
        Settings.setTurnOffTime(stopAt);
        assertEquals(stopAt, Settings.getTurnOffTimer());
    }
}
