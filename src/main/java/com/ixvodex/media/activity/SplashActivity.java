/*
 * Shows the splash screen and then moves on to the next screen through the inherited start method.
 * While Settings.isFirstShowPolicy is true, after 3000 ms it reveals a start button, the policy
 * text and a tappable policy link, and the button opens SelectThemeActivity. Otherwise it goes to
 * MainActivity, with 4000 passed as the start delay argument.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.activity.BaseSplashActivity;
import com.ixvodex.media.manager.Settings;

public class SplashActivity extends BaseSplashActivity {
    private TextView tvStart, tvPolicy, tvLink;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        tvStart = findViewById(R.id.activity_splash_tvStart);
        tvPolicy = findViewById(R.id.tvPolicy);
        tvLink = findViewById(R.id.tvPolicyLink);

        tvStart.setTypeface(baseApplication.baseTypeface.getRegular());
        tvPolicy.setTypeface(baseApplication.baseTypeface.getItalic());
        tvLink.setTypeface(baseApplication.baseTypeface.getRegular());

        if (Settings.isFirstShowPolicy()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvStart.setVisibility(View.VISIBLE);
                    tvPolicy.setVisibility(View.VISIBLE);
                    tvLink.setVisibility(View.VISIBLE);

                    SpannableString span = new SpannableString(getString(R.string.policyLink));
                    // The URLSpan covers the whole label, and the LinkMovementMethod set next is
                    // what makes the span respond to taps.
                    span.setSpan(new URLSpan("http://policy.example/android/apps/policy/apps.php?id=4"), 0, span.length(), 0);
                    tvLink.setMovementMethod(LinkMovementMethod.getInstance());
                    tvLink.setText(span);

                    tvStart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The first-run path leads to theme selection, where setting a theme
                            // calls Settings.checkFirstShowPolicy.
                            start(true, 0, SelectThemeActivity.class);
                        }
                    });
                }
            }, 3000);
        } else {
            start(true, 4000, MainActivity.class);
        }
    }
}
