package com.ixvodex.media.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App preferences kept in SharedPreferences. Every member is static and no caller hands in a
 * Context, so the running Application is taken from the framework on each call.
 */
public class Settings {
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("settings", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True until the policy notice has been accepted. */
    public static boolean isFirstShowPolicy() {
        return prefs().getBoolean("first_show_policy", true);
    }

    public static void checkFirstShowPolicy() {
        prefs().edit().putBoolean("first_show_policy", false).apply();
    }

    /** Theme index 0-23. */
    public static int getPositionTheme() {
        return prefs().getInt("position_theme", 0);
    }

    public static void setPositionTheme(int position) {
        prefs().edit().putInt("position_theme", position).apply();
    }

    /** Sleep timer: the absolute stop time in epoch ms, 0 = no timer. Read by getTurnOffTimer. */
    public static void setTurnOffTime(long time) {
        prefs().edit().putLong("turn_off_time", time).apply();
    }

    public static long getTurnOffTimer() {
        return prefs().getLong("turn_off_time", 0L);
    }

    /** Raised when the timer ran out in "last one" mode: stop after the current track. */
    public static boolean isTurnOff() {
        return prefs().getBoolean("turn_off", false);
    }

    public static void setTurnOff(boolean turnOff) {
        prefs().edit().putBoolean("turn_off", turnOff).apply();
    }

    public static boolean isLastOneTimer() {
        return prefs().getBoolean("last_one_timer", false);
    }

    public static void setLastOneTimer(boolean lastOne) {
        prefs().edit().putBoolean("last_one_timer", lastOne).apply();
    }

    /** Row last picked in the sleep-timer dialog; 4 is the Off row. */
    public static int positionLastPick() {
        return prefs().getInt("position_last_pick", 4);
    }

    public static void setPositionLastPick(int position) {
        prefs().edit().putInt("position_last_pick", position).apply();
    }

    /** Nothing records a purchase while billing answers unpaid, so this stays false. */
    public static boolean isPurChase(String sku) {
        return prefs().getBoolean("purchase_" + sku, false);
    }

    /** Records a completed purchase (InAppBillingActivity). */
    public static void setPurChase(String sku, boolean purchased) {
        prefs().edit().putBoolean("purchase_" + sku, purchased).apply();
    }
}
