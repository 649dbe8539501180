// Stand-in for com.rd.PageIndicatorView of romandanylyk/PageIndicatorView (not served here):
// a plain dot indicator for a ViewPager, one dot per page, the current page's dot filled.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PageIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private int count;
    private int selection;

    public PageIndicatorView(Context context) {
        super(context);
    }

    /**
     * Attributes set in the layout are ignored here, so radius, padding and colours stay fixed;
     * the library reads them from its piv_ attributes.
     */
    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the pager: the dot count is its adapter's page count and the filled dot its current
     * page, updated as pages change.
     */
    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
            }
        });
        count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        selection = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private void setSelection(int position) {
        selection = position;
        invalidate();
    }

    private float radius() {
        return 4 * density;
    }

    private float gap() {
        return 8 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (count * 2 * radius() + Math.max(0, count - 1) * gap()) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = count * 2 * radius() + Math.max(0, count - 1) * gap();
        float x = (getWidth() - total) / 2f + radius();
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, y, radius(), paint);
            x += 2 * radius() + gap();
        }
    }
}
