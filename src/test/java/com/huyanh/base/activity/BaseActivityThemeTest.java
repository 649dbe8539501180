package com.huyanh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.activity.RequestDrawPermission;
import com.ixvodex.media.manager.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A BaseActivity screen (RequestDrawPermission) in the theme saved by Settings. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityThemeTest {

    private RequestDrawPermission open(int theme) {
        Settings.setPositionTheme(theme);
        return Robolectric.buildActivity(RequestDrawPermission.class).setup().get();
    }

    private int background(RequestDrawPermission a) {
        return ((GradientDrawable) a.getWindow().getDecorView().getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void darkThemeKeepsLightTextOnItsDarkColour() {
        RequestDrawPermission a = open(3);
        assertEquals(ContextCompat.getColor(a, R.color.theme_color_3), background(a));
        assertTrue(a.baseApplication.isDarkTheme());
        TextView title = a.findViewById(R.id.activity_request_draw_tvTitle);
        assertNotEquals(a.baseApplication.getColorDark(), title.getCurrentTextColor());
    }

    @Test
    public void lightThemeGetsDarkTextOnItsLightColour() {
        RequestDrawPermission a = open(20);
        int bg = background(a);
        assertEquals(ContextCompat.getColor(a, R.color.theme_color_20), bg);
        TextView title = a.findViewById(R.id.activity_request_draw_tvTitle);
        assertEquals(a.baseApplication.getColorDark(), title.getCurrentTextColor());
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), bg) > 7);
    }
}
