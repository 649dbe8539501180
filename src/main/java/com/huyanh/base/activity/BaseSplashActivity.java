package com.huyanh.base.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the splash screen: a main-thread handler for timed steps, and start(), which opens the
 * next screen after a delay. Leaving the splash earlier cancels whatever is still pending.
 */
public class BaseSplashActivity extends BaseActivity {
    protected Handler handler = new Handler(Looper.getMainLooper());

    /** After delayMs opens target, and finishes the splash when finishSplash is true. */
    public void start(final boolean finishSplash, int delayMs, final Class<?> target) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(BaseSplashActivity.this, target));
                if (finishSplash) finish();
            }
        }, delayMs);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
