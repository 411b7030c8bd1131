/*
 * Stand-in for the RipplePulseLayout library (not on Maven Central): a FrameLayout that, between
 * startRippleAnimation and stopRippleAnimation, draws rings that grow from the middle of the view
 * to its edge and fade out as they grow, behind its children. The ring colour is the theme's
 * colorAccent.
 */
package com.gauravbhola.ripplepulsebackground;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

public class RipplePulseLayout extends FrameLayout {

    private static final int RIPPLE_COUNT = 3;
    private static final long DURATION_MS = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int rippleColor;
    private ValueAnimator animator;
    private float progress;

    public RipplePulseLayout(Context context) {
        this(context, null);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RipplePulseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        rippleColor = accent.data;
        paint.setStyle(Paint.Style.FILL);
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        float startRadius = maxRadius * 0.3f;
        int baseAlpha = (rippleColor >>> 24) == 0 ? 255 : rippleColor >>> 24;
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            // The rings are evenly spaced in time, so one starts every DURATION_MS / RIPPLE_COUNT.
            float fraction = (progress + (float) i / RIPPLE_COUNT) % 1f;
            paint.setColor(rippleColor);
            paint.setAlpha((int) (baseAlpha * (1f - fraction) * 0.6f));
            canvas.drawCircle(cx, cy, startRadius + (maxRadius - startRadius) * fraction, paint);
        }
    }
}
