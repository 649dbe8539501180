/*
 * Checks, under Robolectric, that pressing the buy control when no billing connection is available
 * shows the billing error toast, leaves the premium purchase unrecorded in Settings and keeps the
 * screen open.
 */
package com.ixvodex.media.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.manager.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {
    @Test
    public void buyingWithoutBillingLeavesTheAppUnpaid() {
        InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class).setup().get();
        // Runs the main-looper work queued during setup, so the enabled state of the buy control
        // is read only after it has run.
        shadowOf(Looper.getMainLooper()).idle();
        View buy = activity.findViewById(R.id.activity_in_app_billing_tvBuy);
        assertTrue(buy.isEnabled());
        buy.performClick();
        // The click's result may be posted to the main looper, so it is drained before the toast
        // and the stored purchase are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.in_app_billing_error), ShadowToast.getTextOfLatestToast());
        assertFalse(Settings.isPurChase(InAppBillingActivity.SKU_PREMIUM));
        assertFalse(activity.isFinishing());
    }
}
