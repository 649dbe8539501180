// Stand-in for BillingProcessor of anjlab android-inapp-billing-v3 (Google Play in-app billing; not
// served here). It never reaches a store: it initialises, owns nothing, and answers every purchase
// with "billing unavailable", so the app always stays unpaid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {
    /** Play billing response code 3: billing is not available on this device. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    public interface IBillingHandler {
        void onProductPurchased(String productId);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBillingHandler billingHandler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler billingHandler) {
        this.billingHandler = billingHandler;
    }

    /** Reports initialised on the main thread, as the library does once its service is bound. */
    public void initialize() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingHandler != null) billingHandler.onBillingInitialized();
            }
        });
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    /** Starts no purchase flow; reports billing unavailable on the main thread. */
    public boolean purchase(Activity activity, String productId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (billingHandler != null)
                    billingHandler.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
            }
        });
        return false;
    }

    public void release() {
        billingHandler = null;
    }
}
