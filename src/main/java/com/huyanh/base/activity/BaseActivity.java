package com.huyanh.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.huyanh.base.BaseApplication;

/**
 * Base of the app's screens: hands subclasses the activity and the application, and puts the
 * saved theme's background behind the layout the subclass sets.
 */
public class BaseActivity extends AppCompatActivity {
    protected BaseActivity baseActivity;
    protected BaseApplication baseApplication;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        baseActivity = this;
        baseApplication = (BaseApplication) getApplication();
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(baseApplication.getCurrentBackground());
    }
}
