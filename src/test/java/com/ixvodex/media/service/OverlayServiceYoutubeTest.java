/*
 * Drives the floating YouTube player service under Robolectric. Setup calls pauseFrames, fills the
 * App's YouTube list with two videos starting at the first, and creates the service without
 * starting it. Tests then start it, go full screen, destroy it, or send touch events that drag the
 * player onto a drop target. They check the attached windows, the foreground notification, the
 * self-stop flag, the activity started, and the history file.
 */
package com.ixvodex.media.service;

import static com.ixvodex.media.YoutubeTestKit.idle;
import static com.ixvodex.media.YoutubeTestKit.pauseFrames;
import static com.ixvodex.media.YoutubeTestKit.playerReady;
import static com.ixvodex.media.YoutubeTestKit.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.YoutubeTestKit;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.PlaylistYoutube;
import com.ixvodex.media.models.ResultYoutubeV3;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OverlayServiceYoutubeTest {
    private App app;
    private ServiceController<OverlayServiceYoutube> controller;
    private OverlayServiceYoutube service;

    @Before
    public void startWithAQueue() {
        pauseFrames();
        app = (App) RuntimeEnvironment.getApplication();
        // Start index 0 makes AAAAAAAAAAA the first video played.
        app.setupYoutubeList(new ArrayList<>(Arrays.asList(video("AAAAAAAAAAA"), video("BBBBBBBBBBB"))), 0);
        // Only created here; onStartCommand runs only in the test that calls startCommand.
        controller = Robolectric.buildService(OverlayServiceYoutube.class).create();
        service = controller.get();
    }

    /**
     * Builds an event at x 100 and the given y, with down time, event time and meta state all 0,
     * and hands it straight to the service's onTouch rather than dispatching it through a view.
     */
    private void touch(int action, float y) {
        service.onTouch(MotionEvent.obtain(0, 0, action, 100, y, 0));
    }

    @Test
    public void startShowsTheFloatingPlayerAndNotificationThenPlaysAndRecordsHistory() throws Exception {
        // The history is written before the start in the order B then A, so the check below shows
        // what playing A does to an existing entry.
        File history = new File(app.getFilesDir(), "youtube/history.txt");
        history.getParentFile().mkdirs();
        PlaylistYoutube old = new PlaylistYoutube();
        old.getSearch().addAll(Arrays.asList(video("BBBBBBBBBBB"), video("AAAAAAAAAAA")));
        BaseUtil.writeTxtFile(history, new Gson().toJson(old));

        // Flags 0 and start id 1.
        controller.startCommand(0, 1);
        idle();
        assertSame(service, OverlayServiceYoutube.overlayServiceYoutube);
        assertNotNull(service.youtubePlayerViewExt.getWindowToken());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // The player is signalled ready first, and the video load appears in the web view's last
        // URL only after the looper is drained.
        playerReady(service.youtubePlayerViewExt);
        idle();
        assertTrue(shadowOf(YoutubeTestKit.webView(service.youtubePlayerViewExt)).getLastLoadedUrl().contains("loadVideo('AAAAAAAAAAA'"));
        ArrayList<ResultYoutubeV3.Search> recorded = new Gson().fromJson(BaseUtil.readTxtFile(history), PlaylistYoutube.class).getSearch();
        // Two entries with A first means playing A moved its existing entry to the front instead
        // of adding a second one.
        assertEquals(2, recorded.size());
        assertEquals("AAAAAAAAAAA", recorded.get(0).getVideo_id());
        assertEquals("BBBBBBBBBBB", recorded.get(1).getVideo_id());
    }

    @Test
    public void fullscreenPlayerLeavesKeysToTheWindowsBehind() {
        idle();
        service.enterFullscreen();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.youtubePlayerViewExt.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking key events, so keys go to the windows
        // behind it.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
    }

    @Test
    public void destroyedServiceLeavesNoWindowAndIgnoresLaterMusic() {
        idle();
        // The window manager's shadow lists the views still attached, which must be empty after
        // destroy.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        controller.destroy();
        assertTrue(windows.getViews().isEmpty());
        // Sent synchronously, so any receiver still registered runs before the check; the
        // destroyed service must not stop itself because of it.
        LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(MediaPlaybackService.Companion.getPLAY_ACTION()));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void droppingThePlayerOnTheTrashStopsTheService() {
        idle();
        // A long drag from y 50 to y 2000, released there, drops the player on the target the test
        // calls the trash.
        touch(MotionEvent.ACTION_DOWN, 50);
        touch(MotionEvent.ACTION_MOVE, 2000);
        touch(MotionEvent.ACTION_UP, 2000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping also clears the static reference to the running service.
        assertNull(OverlayServiceYoutube.overlayServiceYoutube);
    }

    @Test
    public void droppingThePlayerOnTheBatteryTargetOpensTheLockScreen() {
        idle();
        // A short drag from y 100 to y 130 lands on the target the test calls the battery target.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 130);
        touch(MotionEvent.ACTION_UP, 130);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeLockScreen.class.getName(), lock.getComponent().getClassName());
        // Defaulting to true makes a missing extra fail the check, so the extra must be present
        // and false.
        assertFalse(lock.getBooleanExtra("offScreenDialog", true));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
