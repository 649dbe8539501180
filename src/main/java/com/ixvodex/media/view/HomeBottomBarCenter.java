/*
 * Shows a circular thumbnail, draws a ring with a progress arc over it, and can spin the
 * thumbnail. updateDuration stores an angle and invalidates. dispatchDraw reads that angle after
 * the children are drawn, so the ring sits on top of the image. startAnimation and endAnimation
 * share the rotating flag, which a delayed runnable checks before starting the rotation.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.converter.mp3player.videotomp3.R;
import com.huyanh.base.util.BaseUtil;
import com.ixvodex.media.app.App;

public class HomeBottomBarCenter extends RelativeLayout {

    private ImageView ivThumbnail;
    private Paint paintBackground;
    private Paint paintProgress;
    /**
     * Degrees of arc drawn from the top. It stays 0 until a valid updateDuration call.
     */
    private float sweepAngle = 0;
    private Animation rotate;
    private App application;
    private boolean rotating;

    public HomeBottomBarCenter(Context context) {
        super(context);
        initView();
    }

    public HomeBottomBarCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeBottomBarCenter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        application = (App) getContext().getApplicationContext();
        paintBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Both paints use the same stroke width, so the progress arc lies exactly over the ring.
        // The square cap on the arc extends each end by half the stroke.
        paintBackground.setStrokeWidth(BaseUtil.genpx(getContext(), 4));
        paintBackground.setAntiAlias(true);
        paintBackground.setStyle(Paint.Style.STROKE);

        paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintProgress.setColor(Color.WHITE);
        paintProgress.setStrokeWidth(BaseUtil.genpx(getContext(), 4));
        paintProgress.setAntiAlias(true);
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeCap(Paint.Cap.SQUARE);


        View view = inflate(getContext(), R.layout.view_home_bottom_bar_center, null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        ivThumbnail = view.findViewById(R.id.view_home_bottom_bar_center_iv);

        // With fill enabled, the animation's transform holds before it starts and after it ends.
        // This one instance is loaded once and reused by every start.
        rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_view);
        rotate.setFillAfter(true);
        rotate.setFillBefore(true);
        rotate.setFillEnabled(true);

    }


    /**
     * The rotation starts 600 ms later, and only if no animation is already attached, so repeated
     * calls do not restart it, and only if endAnimation was not called in between.
     */
    public void startAnimation() {
        rotating = true;
        if (ivThumbnail != null) {
            ivThumbnail.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rotating && ivThumbnail.getAnimation() == null) {
                        ivThumbnail.startAnimation(rotate);
                    }
                }
            }, 600);
        }
    }

    /**
     * Clearing rotating stops a runnable still waiting from startAnimation. clearAnimation
     * detaches the rotation, so getAnimation() is null again and a later start can attach it.
     */
    public void endAnimation() {
        rotating = false;
        if (ivThumbnail != null) {
            ivThumbnail.clearAnimation();
        }
    }


    /**
     * Loads through Glide into a custom target rather than straight into the view, so success and
     * failure can each set their own padding.
     */
    public void updateThumbnail(String thumbPath) {

        Glide.with(getContext())
                .load(thumbPath)
                .apply(RequestOptions.circleCropTransform()).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                ivThumbnail.setPadding(BaseUtil.genpx(getContext(), 6), BaseUtil.genpx(getContext(), 6), BaseUtil.genpx(getContext(), 6), BaseUtil.genpx(getContext(), 6));
                ivThumbnail.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);

                // The fallback icon gets genpx(16) padding per side, more than the genpx(6) of a
                // loaded thumbnail, so it draws smaller. It is also circle-cropped but loaded
                // directly into the view.
                ivThumbnail.setPadding(BaseUtil.genpx(getContext(), 16), BaseUtil.genpx(getContext(), 16), BaseUtil.genpx(getContext(), 16), BaseUtil.genpx(getContext(), 16));

                Glide.with(getContext())
                        .load(R.drawable.ext_ic_song)
                        .apply(RequestOptions.circleCropTransform()).into(ivThumbnail);
            }
        });

    }

    public void updateDuration(long current, long max) {
        // Invalid input returns early and leaves the previous arc drawn.
        if (current < 0 || max <= 0) {
            return;
        }
        // The 360f makes the arithmetic float, so fractional degrees are kept. For example,
        // current 30000 of max 120000 gives 90, a quarter ring from 12 o'clock to 3 o'clock.
        sweepAngle = current * 360f / max;
        invalidate();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The ring fits the shorter side: its radius is half of min(width, height) less genpx(6),
        // centred on the view. For example, a 120 by 100 view with genpx(6) returning 18 gives
        // radius 32.
        float size = getWidth() < getHeight() ? getWidth() : getHeight();
        float radius = size / 2f - BaseUtil.genpx(getContext(), 6f);
        // A new SweepGradient centred on the view is built on every draw, so it follows size
        // changes. Its first and last colours are equal, so there is no step where the sweep
        // wraps.
        paintBackground.setShader(new SweepGradient(getWidth() / 2, getHeight() / 2, new int[]{Color.parseColor("#A3AEF9"), Color.parseColor("#A7B0FC"), Color.parseColor("#26EDFE"), Color.parseColor("#A3AEF9")}, null));
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paintBackground);

        RectF oval = new RectF(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);

        // -90 starts the arc at the top, a positive sweep runs clockwise, and useCenter false
        // draws only the arc rather than a wedge.
        canvas.drawArc(oval, -90, sweepAngle, false, paintProgress);
    }
}
