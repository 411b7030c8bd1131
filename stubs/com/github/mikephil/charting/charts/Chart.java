/*
 * Stand-in for MPAndroidChart's Chart base class (the library is not on Maven Central): the View
 * part shared by LineChart and PieChart. It holds the data, description, legend, selection
 * listener, highlighted entries and the y animation phase, draws the "no data" text and the legend.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;
import java.util.Locale;

public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected OnChartValueSelectedListener mSelectionListener;
    protected Highlight[] mIndicesToHighlight;
    protected boolean mTouchEnabled = true;
    /**
     * Fraction 0..1 of the y values drawn; animateY runs it up to 1.
     */
    protected float mPhaseY = 1f;
    protected final float mDensity;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDensity = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
    }

    protected float dp(float value) {
        return value * mDensity;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public T getData() {
        return mData;
    }

    /**
     * Shows the given data; any highlight of the previous data is dropped.
     */
    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
        invalidate();
    }

    /**
     * Removes the data, so the chart shows the "no data" text.
     */
    public void clear() {
        mData = null;
        mIndicesToHighlight = null;
        invalidate();
    }

    /**
     * Call after the data changed, so the chart reads its value ranges again.
     */
    public void notifyDataSetChanged() {
        if (mData != null && mIndicesToHighlight != null) {
            for (Highlight h : mIndicesToHighlight) {
                if (mData.getDataSetByIndex(h.getDataSetIndex()) == null) {
                    mIndicesToHighlight = null;
                    break;
                }
            }
        }
    }

    public void setTouchEnabled(boolean enabled) {
        this.mTouchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.mSelectionListener = listener;
    }

    /**
     * Marks the given entries as highlighted; null clears the highlight. No listener is called.
     */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = (highs == null || highs.length == 0) ? null : highs;
        invalidate();
    }

    /**
     * Draws the values growing from zero to their full height over the given time.
     */
    public void animateY(int durationMillis, Easing.EasingFunction easing) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(animation -> {
            mPhaseY = (float) animation.getAnimatedValue();
            invalidate();
        });
        mPhaseY = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            mPhaseY = 1f;
        }
    }

    protected void drawNoData(Canvas canvas) {
        mTextPaint.setColor(Color.rgb(247, 189, 51));
        mTextPaint.setTextSize(dp(12f));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTypeface(null);
        canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
    }

    protected static String formatValue(float value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.getDefault(), "%.1f", value);
    }

    /**
     * Width and height the legend needs for the given labels.
     */
    protected float[] legendSize(List<String> labels) {
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        float line = mTextPaint.getFontSpacing();
        float form = dp(8f), gap = dp(5f);
        float width = 0, height = 0;
        for (String label : labels) {
            float item = form + gap + mTextPaint.measureText(label == null ? "" : label);
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                width = Math.max(width, item);
                height += line;
            } else {
                width += item + dp(10f);
                height = line;
            }
        }
        return new float[] {width, height};
    }

    /**
     * Draws one colour square and label per item at the legend's alignment.
     */
    protected void drawLegend(Canvas canvas, List<Integer> colors, List<String> labels) {
        if (!mLegend.isEnabled() || labels.isEmpty()) {
            return;
        }
        float[] size = legendSize(labels);
        float margin = dp(5f), form = dp(8f), gap = dp(5f);
        float line = mTextPaint.getFontSpacing();
        float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                ? margin : getWidth() - size[0] - margin;
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? margin : getHeight() - size[1] - margin;
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(null);
        float ix = x, iy = y;
        for (int i = 0; i < labels.size(); i++) {
            String label = labels.get(i) == null ? "" : labels.get(i);
            float top = iy + (line - form) / 2f;
            formPaint.setColor(colors.get(i));
            canvas.drawRect(ix, top, ix + form, top + form, formPaint);
            canvas.drawText(label, ix + form + gap, iy + line - mTextPaint.descent(), mTextPaint);
            if (mLegend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
                iy += line;
            } else {
                ix += form + gap + mTextPaint.measureText(label) + dp(10f);
            }
        }
    }
}
