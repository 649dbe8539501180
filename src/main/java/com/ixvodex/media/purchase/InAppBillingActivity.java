package com.ixvodex.media.purchase;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;
import com.ixvodex.media.manager.Settings;

/**
 * Offers the "upgrade_premium" purchase. The Buy button is enabled once billing is ready; a
 * completed purchase is recorded in Settings and closes the screen, a billing error is shown as a
 * toast and leaves the app unpaid.
 */
public class InAppBillingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {
    public static final String SKU_PREMIUM = "upgrade_premium";
    private BillingProcessor billingProcessor;
    private TextView tvBuy;
    private ProgressBar pb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        pb = findViewById(R.id.activity_in_app_billing_pb);
        tvBuy = findViewById(R.id.activity_in_app_billing_tvBuy);
        tvBuy.setEnabled(false);
        tvBuy.setTypeface(baseApplication.baseTypeface.getRegular());
        ((TextView) findViewById(R.id.activity_in_app_billing_tvMsg)).setTypeface(baseApplication.baseTypeface.getRegular());
        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                billingProcessor.purchase(InAppBillingActivity.this, SKU_PREMIUM);
            }
        });
        findViewById(R.id.activity_in_app_billing_ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        billingProcessor = new BillingProcessor(this, null, this);
        billingProcessor.initialize();
    }

    @Override
    public void onBillingInitialized() {
        pb.setVisibility(View.GONE);
        if (billingProcessor.isPurchased(SKU_PREMIUM)) {
            onProductPurchased(SKU_PREMIUM);
        } else {
            tvBuy.setEnabled(true);
        }
    }

    @Override
    public void onProductPurchased(String productId) {
        Settings.setPurChase(productId, true);
        finish();
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        pb.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.in_app_billing_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        billingProcessor.release();
        super.onDestroy();
    }
}
