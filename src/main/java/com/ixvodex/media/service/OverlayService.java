package com.ixvodex.media.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service behind the local player's floating window. The running instance is kept in
 * overlayService so that App.turnOff can stop it.
 */
public class OverlayService extends Service {
    public static OverlayService overlayService = null;

    @Override
    public void onCreate() {
        super.onCreate();
        overlayService = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void stopService() {
        overlayService = null;
        stopSelf();
    }

    @Override
    public void onDestroy() {
        overlayService = null;
        super.onDestroy();
    }
}
