/*
 * Touch input and drawing meet only in progress. onTouchEvent turns the finger's angle about the
 * centre into a value for setProgress, which clamps and stores it, invalidates the view and
 * notifies the listener. onDraw then reads progress, max and the enabled state. setMax and
 * setEnabled also invalidate, so the arc and its colour follow them.
 */
package com.ixvodex.media.ext;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A round knob after the Croller widget: progress 0..max (20) is set by turning it through a 300°
 * arc that starts at the bottom left. The listener hears of every change of progress, and of a touch
 * while the knob is disabled.
 */
public class Croller extends View {
    public interface onProgressChangedListener {
        void onProgressChanged(int progress);

        /** The knob was touched while disabled. */
        void onDisable();
    }

    /**
     * Canvas angles run clockwise from three o'clock, so 120° is the lower left. A 300° sweep ends
     * at the lower right, leaving a 60° gap at the bottom.
     */
    private static final float START_ANGLE = 120f;
    private static final float SWEEP_ANGLE = 300f;

    private int max = 20;
    private int progress = 0;
    private onProgressChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public Croller(Context context) {
        super(context);
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Croller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnProgressChangedListener(onProgressChangedListener listener) {
        this.listener = listener;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..max. An unchanged value returns early, so repeated MOVE events at one spot
        // neither redraw nor notify again.
        progress = Math.max(0, Math.min(max, progress));
        if (progress == this.progress) return;
        this.progress = progress;
        invalidate();
        if (listener != null) listener.onProgressChanged(progress);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For example, a 240 px square view gives a stroke of 20 and an oval from 20 to 220. The
        // stroke is centred on the oval, so 10 px of margin remain at the view's edge.
        float stroke = size / 12;
        float left = (getWidth() - size) / 2 + stroke;
        float top = (getHeight() - size) / 2 + stroke;
        oval.set(left, top, left + size - 2 * stroke, top + size - 2 * stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(isEnabled() ? Color.rgb(0xFF, 0x98, 0x00) : Color.GRAY);
        // The sweep grows with progress, e.g. 5 of 20 gives 75°.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(oval.centerX(), oval.centerY(), oval.width() / 4, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Every event is consumed while disabled, and onDisable fires only on DOWN, so once
            // per touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) listener.onDisable();
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Keeps a scrolling parent from taking over the drag until the finger lifts.
                getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
                // The angle of the touch, clockwise from the start of the arc.
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // Java's % keeps the sign of the dividend, so 360 is added before the second %.
                // For a touch straight above the centre, atan2 gives -90; -210 becomes 150, and
                // progress is round(150 * 20 / 300) = 10.
                angle = ((angle - START_ANGLE) % 360 + 360) % 360;
                // The gap is split at 330°: 320 snaps to the end (max) and 340 to the start (0).
                if (angle > SWEEP_ANGLE) {
                    // In the gap at the bottom: the nearer end of the arc.
                    angle = angle < SWEEP_ANGLE + (360 - SWEEP_ANGLE) / 2 ? SWEEP_ANGLE : 0;
                }
                setProgress((int) Math.round(angle * max / SWEEP_ANGLE));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
