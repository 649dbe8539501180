package com.huyanh.base;

import android.app.Application;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.DisplayMetrics;

import androidx.core.graphics.ColorUtils;

import com.google.gson.Gson;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.ixvodex.media.manager.Settings;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * The application base: faces, the settings file, one shared HTTP client, the screen size and the
 * theme chosen in SelectThemeActivity (an index 0..23 kept by Settings). Subclasses fill in the
 * start-up hooks setUpTimer() and setUpLocalNotification().
 */
public class BaseApplication extends Application {
    public BaseTypeface baseTypeface;
    public BaseConfig baseConfig;
    public OkHttpClient okHttpClient;
    public int widthPixels;
    public int heightPixels;

    @Override
    public void onCreate() {
        super.onCreate();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        baseTypeface = new BaseTypeface();
        baseConfig = readConfig();
        okHttpClient = new OkHttpClient();
        setUpTimer();
        setUpLocalNotification();
    }

    /** files/config.json when it exists (a replacement copy), else the one shipped in assets. */
    private BaseConfig readConfig() {
        File copy = new File(getFilesDir(), "config.json");
        String json = copy.exists() ? BaseUtil.readTxtFile2(copy) : BaseUtil.readFileFromAsset(this, "config.json");
        Log.d("config: " + json);
        return new Gson().fromJson(json, BaseConfig.class);
    }

    /** The background colour of the saved theme. */
    private int themeColor() {
        TypedArray colors = getResources().obtainTypedArray(R.array.base_theme_colors);
        int color = colors.getColor(Settings.getPositionTheme(), Color.BLACK);
        colors.recycle();
        return color;
    }

    /** True when the saved theme's background is dark, so the layouts' default light-on-dark look applies. */
    public boolean isDarkTheme() {
        return ColorUtils.calculateLuminance(themeColor()) < 0.5;
    }

    /** Text colour for light themes: a deep shade of the theme's own colour. */
    public int getColorDark() {
        return ColorUtils.blendARGB(themeColor(), Color.BLACK, 0.8f);
    }

    /** The drawable behind the screens of the saved theme. */
    public int getCurrentBackground() {
        TypedArray backgrounds = getResources().obtainTypedArray(R.array.base_theme_backgrounds);
        int id = backgrounds.getResourceId(Settings.getPositionTheme(), R.drawable.theme_demo_0);
        backgrounds.recycle();
        return id;
    }

    /** Start-up hook: re-arm a saved sleep timer. Called from onCreate. */
    public void setUpTimer() {
    }

    /** Start-up hook: set the app's local reminder. Called from onCreate. */
    public void setUpLocalNotification() {
    }
}
