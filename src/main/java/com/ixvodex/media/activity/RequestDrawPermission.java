/*
 * Shows a prompt explaining that the app needs permission to draw over other apps, with a close
 * button and an OK button. OK opens the system overlay-permission screen for this package, and the
 * prompt then finishes.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseActivity;

public class RequestDrawPermission extends BaseActivity {
    private TextView tvTitle, tvOk, tvMsg;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_draw_permission);
        ImageView ivClose = findViewById(R.id.activity_request_draw_ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvTitle = findViewById(R.id.activity_request_draw_tvTitle);
        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());

        tvOk = findViewById(R.id.activity_request_draw_tvOk);
        tvOk.setTypeface(baseApplication.baseTypeface.getMedium());

        tvMsg = findViewById(R.id.activity_request_draw_tvMsg);
        tvMsg.setTypeface(baseApplication.baseTypeface.getRegular());
        // The message resource holds the placeholder "xxxxxx", which is replaced by app_name.
        tvMsg.setText(getString(R.string.request_draw_permission_msg).replace("xxxxxx", getString(R.string.app_name)));
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "package:" URI makes the system screen open on this app's own entry;
                // finish() removes the prompt, so returning from settings skips it.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + baseActivity.getPackageName()));
                startActivity(intent);
                finish();
            }
        });

        // Dark theme keeps the layout's colours; light theme swaps in the dark close icon and dark
        // text colour.
        if(!baseApplication.isDarkTheme()){
            ivClose.setImageResource(R.drawable.ic_close_dark_48dp);
            tvTitle.setTextColor(baseApplication.getColorDark());
            tvMsg.setTextColor(baseApplication.getColorDark());
        }
    }
}
