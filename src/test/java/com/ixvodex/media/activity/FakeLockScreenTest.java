package com.ixvodex.media.activity;

import static com.ixvodex.media.YoutubeTestKit.idle;
import static com.ixvodex.media.YoutubeTestKit.pauseFrames;
import static com.ixvodex.media.YoutubeTestKit.video;
import static com.ixvodex.media.YoutubeTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FakeLockScreenTest {
    private FakeLockScreen open() {
        pauseFrames();
        ReflectionHelpers.setStaticField(Setting.class, "instance", null); // loaded from this test's database
        App app = (App) RuntimeEnvironment.getApplication();
        app.setupYoutubeList(new ArrayList<>(Collections.singletonList(video("AAAAAAAAAAA"))), 0);
        Robolectric.buildService(OverlayServiceYoutube.class).create();
        Intent intent = new Intent(app, FakeLockScreen.class).putExtra("offScreenDialog", false);
        FakeLockScreen activity = Robolectric.buildActivity(FakeLockScreen.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void swipe(View v, float fromY, float toY) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, fromY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, toY, 0));
    }

    @Test
    public void showsClockDateAndTitleAndClosesOnAnUpwardSwipe() {
        FakeLockScreen activity = open();
        assertTrue(((TextView) activity.findViewById(R.id.fake_screen_tvTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        String date = ((TextView) activity.findViewById(R.id.fake_screen_tvDate)).getText().toString();
        assertTrue(date, date.endsWith(" - " + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        assertEquals("Video AAAAAAAAAAA", ((TextView) activity.findViewById(R.id.fake_lockscreen_tvTitle)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.offScreenDialog).getVisibility());

        View root = activity.findViewById(R.id.fake_screen_rlAll);
        int third = ((App) activity.getApplication()).heightPixels / 3;
        swipe(root, 400, 400 - third + 10);
        assertFalse(activity.isFinishing());
        swipe(root, 400, 400 - third - 10);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void turningShuffleOffSaysShuffleOff() throws Exception {
        FakeLockScreen activity = open();
        Setting.getInstance(null).setShuffleMode(1);
        activity.findViewById(R.id.fake_lockscreen_controller_btnShuffle).performClick();
        assertEquals("Shuffle off", ShadowToast.getTextOfLatestToast());
        // The choice is saved with the settings row, not only kept in memory.
        AppDatabase db = Room.databaseBuilder(activity, AppDatabase.class, "database").allowMainThreadQueries().build();
        waitFor(() -> db.settingDao().get() != null && db.settingDao().get().shuffleMode == 0);
        activity.findViewById(R.id.fake_lockscreen_controller_btnShuffle).performClick();
        assertEquals("Shuffle on", ShadowToast.getTextOfLatestToast());
    }
}
