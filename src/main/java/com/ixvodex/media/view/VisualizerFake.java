/*
 * Draws a looping four-bar animation that reads no audio: each redraw moves every bar one step up
 * or down in a bounded random walk. setRunning starts or stops a runnable that invalidates the
 * view every 120 ms. Each invalidation runs onDraw, which advances the four position fields and
 * draws one rounded vertical line per bar. Paint, sizes and the Random are built in onMeasure, so
 * nothing is drawn before the first measure pass.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.converter.mp3player.videotomp3.R;

import java.util.Random;

public class VisualizerFake extends View {
    private Paint paint;
    private Random random;
    private boolean running = false;
    /**
     * Posts itself again after 120 ms for as long as running stays true, which gives roughly eight
     * redraws per second.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            if (running) {
                postDelayed(this, 120);
            }
        }
    };
    /**
     * Bar levels, each kept in the range 1 to PART; the start values 1, 3, 5 and 7 put the bars at
     * different heights from the first frame.
     */
    private int position0 = 1;
    private int position1 = 3;
    private int position2 = 5;
    private int position3 = 7;
    /**
     * Taken from the measure spec in onMeasure, not from the final layout size.
     */
    private float heightSize = 0;
    private float strokeWidth = 0;
    private float strokeWidthHalf = 0;
    private float padding = 0;
    /**
     * Number of height steps; a level of PART fills the whole area between the top and bottom
     * padding.
     */
    private final int PART = 12;

    public VisualizerFake(Context context) {
        super(context);
        initView();
    }

    public VisualizerFake(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VisualizerFake(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

    }

    /**
     * A call with true restarts the one redraw loop, so repeated calls do not run loops side by
     * side. A call with false removes the pending runnable.
     */
    public void setRunning(boolean start) {
        running = start;
        this.removeCallbacks(runnable);
        if (start) {
            this.post(runnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every measure pass rebuilds the Random and the Paint and recomputes the sizes, so a new
        // size takes effect on the next draw.
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        random = new Random();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.playing_list_violet));
        // Seven strokes span the width: four bars and the three gaps between them.
        strokeWidth = MeasureSpec.getSize(widthMeasureSpec) / 7f;
        strokeWidthHalf = strokeWidth / 2;
        // Worked example: 84 x 84 gives strokeWidth 12, strokeWidthHalf 6 and padding 7.
        padding = heightSize / PART;
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // paint is set in onMeasure together with random, so this check also keeps random from
        // being used before the first measure.
        if (paint == null) {
            return;
        }
        // A level at the floor of 1 always rises and a level at the ceiling PART always falls;
        // otherwise a coin flip moves it by one, so it never leaves 1..PART. The other three bars
        // repeat the same rule.
        if (position0 == 1) {
            position0++;
        } else if (position0 == PART) {
            position0--;
        } else {
            if (random.nextBoolean()) {
                position0++;
            } else {
                position0--;
            }
        }
        // Each line rises from the bottom padding by a share of the usable height. At 84 x 84 the
        // usable height is 84 - 2*7 = 70, so level 6 tops out at 77 - 70*6/12 = 42 and level 12
        // reaches 7. The round cap adds half the stroke width beyond each end.
        canvas.drawLine(strokeWidthHalf, heightSize - padding, strokeWidthHalf, heightSize - padding - ((heightSize - padding * 2) * position0) / PART, paint);


        if (position1 == 1) {
            position1++;
        } else if (position1 == PART) {
            position1--;
        } else {
            if (random.nextBoolean()) {
                position1++;
            } else {
                position1--;
            }
        }
        // Bars sit two stroke widths apart, which leaves a gap of one stroke width; at width 84
        // the bar centres fall at 6, 30, 54 and 78.
        canvas.drawLine(strokeWidthHalf + strokeWidth * 2, heightSize - padding, strokeWidthHalf + strokeWidth * 2, heightSize - padding - ((heightSize - padding * 2) * position1) / PART, paint);

        if (position2 == 1) {
            position2++;
        } else if (position2 == PART) {
            position2--;
        } else {
            if (random.nextBoolean()) {
                position2++;
            } else {
                position2--;
            }
        }
        canvas.drawLine(strokeWidthHalf + strokeWidth * 4, heightSize - padding, strokeWidthHalf + strokeWidth * 4, heightSize - padding - ((heightSize - padding * 2) * position2) / PART, paint);


        if (position3 == 1) {
            position3++;
        } else if (position3 == PART) {
            position3--;
        } else {
            if (random.nextBoolean()) {
                position3++;
            } else {
                position3--;
            }
        }
        // The last bar is placed from getWidth() rather than from strokeWidth, so it stays flush
        // right even when the measured width differs from the laid-out width.
        canvas.drawLine(getWidth() - strokeWidthHalf, heightSize - padding, getWidth() - strokeWidthHalf, heightSize - padding - ((heightSize - padding * 2) * position3) / PART, paint);
    }
}
