package com.ixvodex.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The album art shown as a disc that spins while music plays; clearAnimation() stops it.
 */
public class ImageViewDisc extends AppCompatImageView {
    public ImageViewDisc(Context context) {
        super(context);
    }

    public ImageViewDisc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewDisc(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Starts one full turn every 12 s, repeated without end; does nothing if already spinning. */
    public void startAnimationExt() {
        if (getAnimation() != null) return;
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(12000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        startAnimation(rotate);
    }
}
