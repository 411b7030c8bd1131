/*
 * The speed test gauge: a 270 degree tube with the scale marks 0 to 1000 around it, filled up to
 * the current speed, and the speed with its unit in the middle. The scale is stepped (each mark is
 * one equal slice of the tube) so that small and large speeds both move the tube visibly. The
 * filled part takes the low, medium or high speed colour by how far round the tube it reaches.
 * speedTo animates to a speed, setSpeedAt jumps there; with tremble on, the tube keeps moving a
 * little around the reached speed.
 */
package com.galvenix.pingmasternetworktools.custom.gauge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.Locale;
import java.util.Random;

public class CustomTubeSpeedometer extends View {

    // Scale marks; each pair of neighbours takes the same share of the tube.
    private static final float[] MARKS = {0, 1, 5, 10, 20, 50, 100, 250, 500, 1000};
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    // Share of the tube up to which the low colour is used, and then the medium colour.
    private static final float LOW_SECTION = 0.6f;
    private static final float MEDIUM_SECTION = 0.87f;
    private static final long SPEED_DURATION = 2000;
    private static final long TREMBLE_DURATION = 1000;
    // Largest tremble away from the reached speed, as a share of that speed.
    private static final float TREMBLE_SHARE = 0.04f;

    private final Paint tubePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint speedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tubeRect = new RectF();
    private final Random random = new Random();

    private int lowSpeedColor = Color.GREEN;
    private int mediumSpeedColor = Color.YELLOW;
    private int highSpeedColor = Color.RED;
    private String unit = "";
    // The speed drawn now, and the speed the last speedTo or setSpeedAt asked for.
    private float speed = 0;
    private float targetSpeed = 0;
    private boolean withTremble = true;
    private ValueAnimator animator;

    public CustomTubeSpeedometer(Context context) {
        super(context);
        init(context);
    }

    public CustomTubeSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomTubeSpeedometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        TypedArray colors = context.obtainStyledAttributes(
                new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        int primary = colors.getColor(0, Color.BLACK);
        int secondary = colors.getColor(1, Color.GRAY);
        colors.recycle();

        tubePaint.setStyle(Paint.Style.STROKE);
        tubePaint.setColor(secondary);
        tubePaint.setAlpha(60);
        speedPaint.setStyle(Paint.Style.STROKE);
        speedTextPaint.setColor(primary);
        speedTextPaint.setTextAlign(Paint.Align.CENTER);
        speedTextPaint.setFakeBoldText(true);
        unitTextPaint.setColor(secondary);
        unitTextPaint.setTextAlign(Paint.Align.CENTER);
        markTextPaint.setColor(secondary);
        markTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Moves the tube smoothly from the speed shown to this speed.
     */
    public void speedTo(float speed) {
        targetSpeed = Math.max(0, speed);
        animateSpeed(targetSpeed, SPEED_DURATION);
    }

    /**
     * Shows this speed at once, stopping any movement.
     */
    public void setSpeedAt(float speed) {
        if (animator != null) {
            animator.cancel();
        }
        targetSpeed = Math.max(0, speed);
        this.speed = targetSpeed;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    /**
     * With tremble off the tube rests at the reached speed; a tremble already under way ends at
     * its next turn.
     */
    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
        if (withTremble && (animator == null || !animator.isRunning())) {
            tremble();
        }
    }

    public void setLowSpeedColor(int lowSpeedColor) {
        this.lowSpeedColor = lowSpeedColor;
        invalidate();
    }

    public void setMediumSpeedColor(int mediumSpeedColor) {
        this.mediumSpeedColor = mediumSpeedColor;
        invalidate();
    }

    public void setHighSpeedColor(int highSpeedColor) {
        this.highSpeedColor = highSpeedColor;
        invalidate();
    }

    private void animateSpeed(float to, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(speed, to);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            speed = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    tremble();
                }
            }
        });
        animator.start();
    }

    // Moves to a random speed near the reached one; the end of that move starts the next one.
    private void tremble() {
        if (!withTremble || targetSpeed <= 0) {
            return;
        }
        float offset = (random.nextFloat() * 2 - 1) * TREMBLE_SHARE * targetSpeed;
        animateSpeed(Math.max(0, targetSpeed + offset), TREMBLE_DURATION);
    }

    // Share of the tube (0 to 1) that a speed fills on the stepped scale.
    private static float fractionOf(float value) {
        int last = MARKS.length - 1;
        if (value <= MARKS[0]) {
            return 0;
        }
        for (int i = 0; i < last; i++) {
            if (value <= MARKS[i + 1]) {
                float within = (value - MARKS[i]) / (MARKS[i + 1] - MARKS[i]);
                return (i + within) / last;
            }
        }
        return 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float tubeWidth = size / 10f;
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        float radius = size / 2f - tubeWidth / 2f;
        tubeRect.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        tubePaint.setStrokeWidth(tubeWidth);
        canvas.drawArc(tubeRect, START_ANGLE, SWEEP_ANGLE, false, tubePaint);

        float fraction = fractionOf(speed);
        if (fraction > 0) {
            if (fraction <= LOW_SECTION) {
                speedPaint.setColor(lowSpeedColor);
            } else if (fraction <= MEDIUM_SECTION) {
                speedPaint.setColor(mediumSpeedColor);
            } else {
                speedPaint.setColor(highSpeedColor);
            }
            speedPaint.setStrokeWidth(tubeWidth);
            canvas.drawArc(tubeRect, START_ANGLE, SWEEP_ANGLE * fraction, false, speedPaint);
        }

        // Scale marks just inside the tube.
        markTextPaint.setTextSize(size * 0.05f);
        float markRadius = radius - tubeWidth * 1.3f;
        for (int i = 0; i < MARKS.length; i++) {
            double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / (MARKS.length - 1));
            float x = centerX + (float) (markRadius * Math.cos(angle));
            float y = centerY + (float) (markRadius * Math.sin(angle)) - (markTextPaint.ascent() + markTextPaint.descent()) / 2f;
            canvas.drawText(String.valueOf((int) MARKS[i]), x, y, markTextPaint);
        }

        speedTextPaint.setTextSize(size * 0.16f);
        unitTextPaint.setTextSize(size * 0.07f);
        canvas.drawText(String.format(Locale.US, "%.2f", speed), centerX, centerY + size * 0.05f, speedTextPaint);
        canvas.drawText(unit, centerX, centerY + size * 0.2f, unitTextPaint);
    }
}
