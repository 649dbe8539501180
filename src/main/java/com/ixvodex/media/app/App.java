/*
 * Holds the app-wide state shared by the YouTube overlay player and the screens that start it, and
 * runs app-level startup and shutdown. Screens hand a result list and a start position to
 * setupYoutubeList, and the player then walks that queue with getNextYoutubeItem and
 * getPrevYoutubeItem, which read shuffle and repeat modes from the Room-backed Setting. onCreate
 * prepares storage folders and crash reporting, then calls setUpTimer. setUpTimer arms a sleep
 * timer from Settings that ends in turnOff, which stops the overlay and music services and exits
 * the process. runJs evaluates a parsing script with Rhino and calls one named function in it.
 */
package com.ixvodex.media.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.room.Room;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.huyanh.base.BaseApplication;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.manager.Settings;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.receiver.BroadcastReceiverAlarm;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.AppDatabase;
import com.ixvodex.media.setting.model.Setting;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class App extends BaseApplication {
    /**
     * Only SHUFFLE_NONE is ever compared against, so any other stored shuffleMode value counts as
     * shuffle on.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;//xáo trộn

    /**
     * The navigation methods only test repeatMode against REPEAT_NONE, so REPEAT_CURRENT and
     * REPEAT_ALL both make the queue wrap around at its ends here.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;//chỉ phát 1
    private final int REPEAT_ALL = 2;

    /**
     * Playback queue for the overlay player. setupYoutubeList replaces its whole content, and
     * positionCurrentYoutube indexes into it.
     */
    private ArrayList<ResultYoutubeV3.Search> youtubeList = new ArrayList<>();
    private int positionCurrentYoutube = 0;
    /**
     * Public and raw; callers that need it to also point at a real item should use isYoutubeLast.
     */
    public boolean youtubeLast = false;
    private ArrayList<VideoItem> list = new ArrayList<>();
    /**
     * Main-looper handler that holds the one pending sleep-timer runnable, so setUpTimer can
     * cancel it before arming a new one.
     */
    private Handler handler;//dùng để tắt app

    public void setPositionCurrentYoutube(int positionCurrentYoutube) {
        this.positionCurrentYoutube = positionCurrentYoutube;
    }

    public int getPositionCurrentYoutube() {
        return positionCurrentYoutube;
    }

    public void setupYoutubeList(ArrayList<ResultYoutubeV3.Search> arrayList, int position) {
        // A start position past the end leaves the previous queue and position untouched.
        // Otherwise the items are copied into youtubeList, so later changes to the caller's list
        // do not reach the queue.
        if (position>=arrayList.size())return;
        youtubeList.clear();
        youtubeList.addAll(arrayList);
        positionCurrentYoutube = position;
    }

    public ArrayList<ResultYoutubeV3.Search> getYoutubeList() {
        return youtubeList;
    }

    public ResultYoutubeV3.Search getCurrentYoutubeItem() {
        try {
            // An index at or past the end gives null. A negative index makes get throw, and the
            // catch also turns that into null.
            if (youtubeList.size() > positionCurrentYoutube)
                return youtubeList.get(positionCurrentYoutube);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Moves positionCurrentYoutube forward and returns the item there, or returns null when the
     * queue ends without repeat or when any step throws.
     */
    public ResultYoutubeV3.Search getNextYoutubeItem() {
        try {
            Setting setting = Setting.getInstance(Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "database").build().settingDao());
            if (setting.shuffleMode != SHUFFLE_NONE) {
                // Any index may come up, the current one included. An empty queue makes nextInt(0)
                // throw, so the catch returns null.
                positionCurrentYoutube = new Random().nextInt(youtubeList.size());
                return getCurrentYoutubeItem();
            } else {
                // Example with 3 items: position 1 becomes 2; at position 2 the branch below
                // either wraps to 0 or returns null with the position left at 2.
                if (positionCurrentYoutube < youtubeList.size() - 1) {
                    positionCurrentYoutube = positionCurrentYoutube + 1;
                    return getCurrentYoutubeItem();
                } else {
                    if (Setting.getInstance(null).repeatMode != REPEAT_NONE) {
                        positionCurrentYoutube = 0;
                        return getCurrentYoutubeItem();
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Mirror of getNextYoutubeItem: steps back one item, jumps randomly in shuffle mode, and wraps
     * from the first item to the last when repeat is on.
     */
    public ResultYoutubeV3.Search getPrevYoutubeItem() {
        try {
            Setting setting = Setting.getInstance(Room.databaseBuilder(getApplicationContext(), AppDatabase.class, "database").build().settingDao());
            if (setting.shuffleMode != SHUFFLE_NONE) {
                positionCurrentYoutube = new Random().nextInt(youtubeList.size());
                return getCurrentYoutubeItem();
            } else {
                if (positionCurrentYoutube > 0) {
                    positionCurrentYoutube = positionCurrentYoutube - 1;
                    return getCurrentYoutubeItem();
                } else {
                    if (Setting.getInstance(null).repeatMode != REPEAT_NONE) {
                        // Example with 5 items: position 0 wraps to index 4.
                        positionCurrentYoutube = youtubeList.size() - 1;
                        return getCurrentYoutubeItem();
                    }
                }
            }
        } catch (Exception e) {

        }
        return null;
    }

    public boolean isYoutubeLast() {
        // True only when the flag is set and positionCurrentYoutube still points at an existing
        // queue item.
        return youtubeLast && getCurrentYoutubeItem() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mkdirs creates any missing parent folders. When the folders already exist, it just
        // returns false.
        new File(getFilesDir().getPath() + "/youtube/").mkdirs();
        new File(getFilesDir().getPath() + "/youtube/playlist/").mkdirs();
        Fabric.with(this, new Crashlytics());
        Log.w("id fcm: " + FirebaseInstanceId.getInstance().getId());
        Log.w("token fcm: " + FirebaseInstanceId.getInstance().getToken());
        // Re-arms a sleep timer already stored in Settings, because a new process starts with no
        // pending runnable.
        setUpTimer();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate or any code that loads
        // classes from them.
        MultiDex.install(this);
    }

    public ArrayList<VideoItem> getList() {
        return list;
    }

    public void setList(ArrayList<VideoItem> videoItems) {
        list.clear();
        list.addAll(videoItems);
    }

    @Override
    public void setUpTimer() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        // Drops any earlier shutdown runnable, so calling setUpTimer again never leaves two timers
        // pending.
        handler.removeCallbacksAndMessages(null);
        Settings.setTurnOff(false);
        // Zero means no timer is set. A deadline already in the past is cleared instead of firing
        // late.
        if (Settings.getTurnOffTimer() != 0L) {
            if (Settings.getTurnOffTimer() > System.currentTimeMillis()) {
                // The delay is the time left. For example, a deadline 60000 ms from now fires in
                // 60 s.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // In this mode the process is not stopped here; only the turn-off flag is
                        // raised, and whatever reads it does the shutdown.
                        if (Settings.isLastOneTimer()) {
                            Log.w("----------------- đợi hết bài tắt app");
                            Settings.setTurnOff(true);
                        } else turnOff();
                    }
                }, Settings.getTurnOffTimer() - System.currentTimeMillis());
            } else {
                Settings.setTurnOffTime(0L);
                Settings.setTurnOff(false);
            }
        }
    }

    public void turnOff() {
        Log.w("----------------- tắt app");
        try {
            // Each stop has its own try, so a failure stopping one service does not keep the next
            // ones from stopping.
            if (OverlayService.overlayService != null) OverlayService.overlayService.stopService();
        } catch (Exception e) {

        }
        try {
            if (OverlayServiceYoutube.overlayServiceYoutube != null)
                OverlayServiceYoutube.overlayServiceYoutube.stopService();
        } catch (Exception e) {

        }
        try {
            MusicUtils.INSTANCE.getSService().stop();
        } catch (Exception e) {

        }
        // Clears the flag before System.exit ends the process.
        Settings.setTurnOff(false);
        System.exit(0);
    }

    @Override
    public void setUpLocalNotification() {
        Log.v("setUpLocalNotification");
        Intent intent = new Intent(getApplicationContext(), BroadcastReceiverAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 2313, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent2 = new Intent(getApplicationContext(), BroadcastReceiverAlarm.class);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(), 2313, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // The two PendingIntents target the same receiver with the same request code, so they
        // match. Cancelling first removes any daily alarm that an earlier call registered.
        alarmManager.cancel(pendingIntent);
        // The first alarm fires one day from now and then repeats every day.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent2);
    }

    /**
     * Returns the result of the named script function converted to an ArrayList, or null when the
     * function is missing or loading, evaluation or the call throws.
     */
    public Object runJs(String funcName, ArrayList<Object> params) {
        try {
            File scriptFile = new File(getFilesDir().getPath() + "/txt/youtubeParse.js");
            String script;
            // A script file in app storage overrides the one bundled in assets.
            if (scriptFile.exists()) {
                Log.d("load file js trong may");
                script = BaseUtil.readTxtFile2(scriptFile);
            } else {
                Log.d("load file js assets");
                script = BaseUtil.readFileFromAsset(getApplicationContext(), "youtubeParse.js");
            }
            org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
            // Level -1 makes Rhino interpret the script instead of compiling it to JVM bytecode,
            // which cannot be loaded on Android.
            cx.setOptimizationLevel(-1);
            // The scope gets the standard JavaScript objects without the Java package bindings.
            Scriptable scope = cx.initSafeStandardObjects();
            cx.evaluateString(scope, script, "JS", 1, null);

            // The whole script runs first, so its top-level functions exist in scope by the time
            // the name is looked up.
            Object fObj = scope.get(funcName, scope);
            if (!(fObj instanceof Function)) {
                return null;
            } else {
                Function f = (Function) fObj;
                Object result = f.call(cx, scope, scope, params.toArray());
                return org.mozilla.javascript.Context.jsToJava(result, ArrayList.class);
            }
        } catch (Exception e) {
            Log.e("error run js: " + e.getMessage());
        } finally {
            try {
                // Pairs with Context.enter above. It runs on every path, including early returns
                // and exceptions.
                org.mozilla.javascript.Context.exit();
            } catch (Exception e) {

            }
        }
        return null;
    }
}
