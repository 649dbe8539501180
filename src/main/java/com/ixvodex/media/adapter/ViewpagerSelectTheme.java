/*
 * Builds up to four pages of theme previews that share one selected index. instantiateItem
 * inflates a page, wires each cell to its global theme index and records the page in pages;
 * destroyItem clears that slot. A tap updates selected, then markSelected refreshes the selected
 * state of every cell on each page still held, and only after that is the listener told.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.converter.mp3player.videotomp3.R;
import com.ixvodex.media.manager.Settings;

/**
 * Theme picker pages: 4 pages of 6 theme previews each, so page p, cell i is theme p * 6 + i. The
 * tapped theme is framed and reported to the listener; it starts on the stored theme.
 */
public class ViewpagerSelectTheme extends PagerAdapter {
    private static final int PAGES = 4;
    private static final int PER_PAGE = 6;
    /**
     * Cell ids in grid order: entry i is the view for slot i on every page.
     */
    private static final int[] CELLS = {R.id.view_select_theme_page_iv0, R.id.view_select_theme_page_iv1,
            R.id.view_select_theme_page_iv2, R.id.view_select_theme_page_iv3,
            R.id.view_select_theme_page_iv4, R.id.view_select_theme_page_iv5};
    /**
     * One preview per theme, indexed by the global theme number, so it must hold PAGES * PER_PAGE
     * (24) entries.
     */
    private static final int[] THEMES = {
            com.huyanh.base.R.drawable.theme_demo_0, com.huyanh.base.R.drawable.theme_demo_1,
            com.huyanh.base.R.drawable.theme_demo_2, com.huyanh.base.R.drawable.theme_demo_3,
            com.huyanh.base.R.drawable.theme_demo_4, com.huyanh.base.R.drawable.theme_demo_5,
            com.huyanh.base.R.drawable.theme_demo_6, com.huyanh.base.R.drawable.theme_demo_7,
            com.huyanh.base.R.drawable.theme_demo_8, com.huyanh.base.R.drawable.theme_demo_9,
            com.huyanh.base.R.drawable.theme_demo_10, com.huyanh.base.R.drawable.theme_demo_11,
            com.huyanh.base.R.drawable.theme_demo_12, com.huyanh.base.R.drawable.theme_demo_13,
            com.huyanh.base.R.drawable.theme_demo_14, com.huyanh.base.R.drawable.theme_demo_15,
            com.huyanh.base.R.drawable.theme_demo_16, com.huyanh.base.R.drawable.theme_demo_17,
            com.huyanh.base.R.drawable.theme_demo_18, com.huyanh.base.R.drawable.theme_demo_19,
            com.huyanh.base.R.drawable.theme_demo_20, com.huyanh.base.R.drawable.theme_demo_21,
            com.huyanh.base.R.drawable.theme_demo_22, com.huyanh.base.R.drawable.theme_demo_23};

    private final Context context;
    /**
     * The pages the ViewPager currently holds, by page number; a slot is null for pages not yet
     * built or already destroyed.
     */
    private final View[] pages = new View[PAGES];
    private int selected;
    private ViewpagerSelectThemeListener viewpagerSelectThemeListener;

    public ViewpagerSelectTheme(Context context) {
        this.context = context;
        // Starts on the stored theme. A tap changes only this field; storing the choice is left to
        // the listener.
        this.selected = Settings.getPositionTheme();
    }

    public void setViewpagerSelectThemeListener(ViewpagerSelectThemeListener viewpagerSelectThemeListener) {
        this.viewpagerSelectThemeListener = viewpagerSelectThemeListener;
    }

    @Override
    public int getCount() {
        return PAGES;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_select_theme_page, container, false);
        for (int i = 0; i < PER_PAGE; i++) {
            // Global index of this cell, e.g. page 2, cell 3 gives 2 * 6 + 3 = 15.
            final int theme = page * PER_PAGE + i;
            ImageView iv = view.findViewById(CELLS[i]);
            iv.setImageResource(THEMES[theme]);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = theme;
                    // Refreshing every held page also clears the old mark when the previous choice
                    // sits on a neighbouring page.
                    markSelected();
                    if (viewpagerSelectThemeListener != null) {
                        viewpagerSelectThemeListener.onSelect(theme);
                    }
                }
            });
        }
        // The page is recorded before markSelected runs so that its own cells get the right state.
        pages[page] = view;
        container.addView(view);
        markSelected();
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
        container.removeView((View) object);
        // Clearing the slot keeps markSelected from touching a view that is no longer in the
        // pager.
        pages[page] = null;
    }

    /**
     * Frames the selected theme's cell on every page that is currently built.
     */
    private void markSelected() {
        for (int page = 0; page < PAGES; page++) {
            if (pages[page] == null) continue;
            for (int i = 0; i < PER_PAGE; i++) {
                pages[page].findViewById(CELLS[i]).setSelected(page * PER_PAGE + i == selected);
            }
        }
    }
}
