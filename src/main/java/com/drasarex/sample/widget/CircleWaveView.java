/*
 * A repeating 0-to-1 animator stores its value in progress and asks for a redraw. onDraw turns
 * that one value into three rings a third of a cycle apart. Each ring grows from the centre to
 * half the smaller side while fading out. init must run before anything is drawn, and stop and
 * onDestroy leave the view blank.
 */
package com.drasarex.sample.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Rings that grow from the centre and fade, round the reset button. */
public class CircleWaveView extends View {
    private static final int WAVES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float progress;

    public CircleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    /** Starts the waves; does nothing while they run. */
    public void init(Context context) {
        if (animator != null && animator.isRunning()) {
            return;
        }
        // The stroke width is 2dp, converted with the display density.
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        invalidate();
    }

    public void onDestroy() {
        stop();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before init or after stop.
        if (animator == null || !animator.isRunning()) {
            return;
        }
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < WAVES; i++) {
            // Example at progress 0.5: the rings sit at 0.5, 0.83 and 0.17 of maxRadius, and the
            // 0.5 ring gets alpha 127.
            float wave = (progress + (float) i / WAVES) % 1f;
            paint.setColor(Color.argb((int) (255 * (1f - wave)), 0xFF, 0x6E, 0x00));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * wave, paint);
        }
    }
}
