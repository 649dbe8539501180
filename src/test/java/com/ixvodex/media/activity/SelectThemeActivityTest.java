/*
 * Opens the theme picker on first run, moves to its second page, taps the third cell there and
 * sets it, checking that the cell is selected, that the preview takes theme 8's colour, that the
 * choice and the cleared first-run flag are saved, and that the screen opens MainActivity and
 * finishes.
 */
package com.ixvodex.media.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.manager.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {
    @Test
    public void firstRunPicksAThemeOnItsPageAndGoesHome() {
        SelectThemeActivity activity = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        ViewPager vp = activity.findViewById(R.id.activity_select_theme_vp);
        // Four pages of theme cells.
        assertEquals(4, vp.getAdapter().getCount());
        // Moves without animation, so a single idle settles the pager.
        vp.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // The pager keeps neighbouring pages attached as children; the page shown is the one whose
        // left edge equals the current scroll.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) page = vp.getChildAt(i);
        }
        // Page 1, third cell: theme 8, previewed and framed.
        View cell = page.findViewById(R.id.view_select_theme_page_iv2);
        cell.performClick();
        assertTrue(cell.isSelected());
        GradientDrawable demo = (GradientDrawable) ((ImageView) activity.findViewById(R.id.activity_select_theme_ivDemo)).getDrawable();
        // The preview is a GradientDrawable tinted with the picked theme's colour.
        assertEquals(ContextCompat.getColor(activity, com.huyanh.base.R.color.theme_color_8), demo.getColor().getDefaultColor());

        activity.findViewById(R.id.activity_select_theme_tvSet).performClick();
        // Set saves theme 8 and clears the first-run policy flag.
        assertEquals(8, Settings.getPositionTheme());
        assertFalse(Settings.isFirstShowPolicy());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // It then opens the home screen and finishes, so back does not return to the picker.
        assertTrue(activity.isFinishing());
    }
}
