/*
 * An overlay window holds a trash icon that fades in and out as a floating view is dragged. The
 * host adds this view to the WindowManager with getWindowLayoutParams and forwards each touch of
 * the dragged view to onTouchFloatingView. The mShown flag turns repeated events into a single
 * show or hide animation, and each animation reports its start and end to TrashViewListener.
 */
package com.ixvodex.media.floating;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Full-screen, untouchable overlay window with a trash icon near the bottom centre. The icon shows
 * while a floating view is being dragged (DOWN/MOVE) and hides when it is released (UP/CANCEL).
 * The host tests collisions against {@link #getmTrashIconRootView()} and enlarges the icon with
 * {@link #setScaleTrashIcon(boolean)} while the dragged view is over it.
 */
public class TrashView extends FrameLayout {
    public static final int ANIMATION_OPEN = 1;
    public static final int ANIMATION_CLOSE = 2;
    private static final long ANIMATION_DURATION = 200;

    private final WindowManager.LayoutParams mParams;
    private final FrameLayout mTrashIconRootView;
    private final ImageView mActionTrashIconView;
    private float mTargetScale = 1f;
    private boolean mShown = false;
    private TrashViewListener mTrashViewListener;

    public TrashView(Context context) {
        super(context);
        // TYPE_APPLICATION_OVERLAY is required from Android O; earlier releases use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_TOUCHABLE passes every touch to the windows below, including the floating view
        // being dragged. FLAG_NOT_FOCUSABLE leaves input focus with other windows.
        mParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 56 dp converted to pixels, e.g. 112 px at a density of 2.
        int iconSize = dp(56);
        mTrashIconRootView = new FrameLayout(context);
        mActionTrashIconView = new ImageView(context);
        mActionTrashIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mTrashIconRootView.addView(mActionTrashIconView, new LayoutParams(iconSize, iconSize, Gravity.CENTER));
        LayoutParams rootParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rootParams.bottomMargin = dp(32);
        addView(mTrashIconRootView, rootParams);
        // INVISIBLE rather than GONE keeps the icon's layout bounds, so collision checks against
        // it work even before it is shown.
        mTrashIconRootView.setVisibility(View.INVISIBLE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public WindowManager.LayoutParams getWindowLayoutParams() {
        return mParams;
    }

    public View getmTrashIconRootView() {
        return mTrashIconRootView;
    }

    public void setTrashViewListener(TrashViewListener listener) {
        mTrashViewListener = listener;
    }

    public void setActionTrashIconImage(int resId) {
        mActionTrashIconView.setImageResource(resId);
    }

    /** Sets the scale the action icon takes while a dragged view is over it. */
    public void updateActionTrashIcon(float scale) {
        // Only stored here; it takes effect on the next setScaleTrashIcon(true). Until it is set
        // the scale is 1, so entering changes nothing.
        mTargetScale = scale;
    }

    public void setScaleTrashIcon(boolean isEnter) {
        // Leaving always resets the scale to 1, whatever target was stored.
        float scale = isEnter ? mTargetScale : 1f;
        mActionTrashIconView.setScaleX(scale);
        mActionTrashIconView.setScaleY(scale);
    }

    /** Called for every touch event of the dragged floating view, with its position. */
    public void onTouchFloatingView(MotionEvent event, float x, float y) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The listener is asked on DOWN, before the icon shows, so it can call
            // updateActionTrashIcon or change the image for this drag.
            if (mTrashViewListener != null) mTrashViewListener.onUpdateActionTrashIcon();
            show();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // MOVE arrives many times, but show returns at once after the first, so the fade runs
            // once per drag.
            show();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hide();
        }
    }

    private void show() {
        if (mShown) return;
        mShown = true;
        // Setting alpha 0 first makes the fade-in start from nothing, even if a close animation
        // left the icon partly faded.
        mTrashIconRootView.setAlpha(0f);
        mTrashIconRootView.setVisibility(View.VISIBLE);
        animateRoot(1f, ANIMATION_OPEN);
    }

    private void hide() {
        if (!mShown) return;
        mShown = false;
        animateRoot(0f, ANIMATION_CLOSE);
    }

    private void animateRoot(float alpha, final int code) {
        if (mTrashViewListener != null) mTrashViewListener.onTrashAnimationStarted(code);
        // Cancelling stops a running fade. ViewPropertyAnimator does not run a cancelled
        // animation's end action, so the listener gets no end call for it.
        mTrashIconRootView.animate().cancel();
        mTrashIconRootView.animate().alpha(alpha).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Only a close hides the icon, after it has faded to alpha 0; an open leaves it
                // visible.
                if (code == ANIMATION_CLOSE) mTrashIconRootView.setVisibility(View.INVISIBLE);
                if (mTrashViewListener != null) mTrashViewListener.onTrashAnimationEnd(code);
            }
        }).start();
    }
}
