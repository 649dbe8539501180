package com.ixvodex.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.MainActivity;
import com.ixvodex.media.activity.SelectThemeActivity;
import com.ixvodex.media.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: runs the app under Robolectric as a person would on a fresh install, from the launcher
 * screen through the policy notice and the theme choice to the home screen, then starts it again.
 * Writes a PNG of each screen under target/start/. Run with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        shot(splash, "1-splash-policy");
        splash.findViewById(R.id.activity_splash_tvStart).performClick();
        ShadowLooper.idleMainLooper();

        Activity theme = open(splash, SelectThemeActivity.class);
        shot(theme, "2-select-theme");
        theme.findViewById(R.id.activity_select_theme_tvSet).performClick();
        ShadowLooper.idleMainLooper();

        Activity main = open(theme, MainActivity.class);
        shot(main, "3-main");

        // Second start: no policy, the home screen follows after 4 s.
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        shot(again, "4-splash-again");
        shot(open(again, MainActivity.class), "5-main-again");
    }

    private static Activity open(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start/" + name + ".png (" + activity.getClass().getSimpleName() + ")");
    }
}
