/*
 * Stand-in for MPAndroidChart's LineChart (the library is not on Maven Central): a View that draws
 * the line data sets it is given against an x axis and a left and right y axis, each scaled to the
 * axis minimum and maximum (fixed by the app or taken from the data), with grid lines, labels,
 * filled areas, value labels and a highlight cross-hair. A tap selects the nearest entry and tells
 * the OnChartValueSelectedListener. Zooming and dragging are not offered, so those switches are
 * only kept.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = false;
    private boolean highlightPerDragEnabled = true;
    private boolean drawGridBackground = false;
    private float extraBottomOffset = 0f;
    private float minOffset = 15f;
    private float[] customOffsets;
    private float visibleXRangeMaximum = Float.NaN;
    private final float[] visibleYRangeMaximum = {Float.NaN, Float.NaN};
    private final float[] visibleYRangeMinimum = {Float.NaN, Float.NaN};

    // Value ranges of the data, read in notifyDataSetChanged; index 0 = left axis, 1 = right.
    private float dataXMin, dataXMax;
    private final float[] dataYMin = new float[2];
    private final float[] dataYMax = new float[2];

    // Window shown by the last layout pass.
    private final RectF content = new RectF();
    private float xLo, xHi;
    private final float[] yLo = new float[2];
    private final float[] yHi = new float[2];

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float downX, downY;
    private boolean moved;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getLineData() {
        return mData;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    /**
     * When true, dragging a finger over the chart moves the selection along.
     */
    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    /**
     * When true, the chart area behind the lines is filled light gray.
     */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    /**
     * Extra room below the chart area, in dp.
     */
    public void setExtraBottomOffset(float offset) {
        this.extraBottomOffset = offset;
    }

    /**
     * Smallest margin around the chart area, in dp.
     */
    public void setMinOffset(float offset) {
        this.minOffset = offset;
    }

    /**
     * Fixed margins of the chart area in pixels, replacing the computed ones.
     */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        this.customOffsets = new float[] {left, top, right, bottom};
        invalidate();
    }

    /**
     * Shows at most this x range, starting at the axis minimum.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    /**
     * Shows at most this y range of the given axis, starting at the axis minimum.
     */
    public void setVisibleYRangeMaximum(float maxYRange, YAxis.AxisDependency axis) {
        visibleYRangeMaximum[axis.ordinal()] = maxYRange;
    }

    /**
     * Shows at least this y range of the given axis, starting at the axis minimum, so small values
     * do not fill the whole height.
     */
    public void setVisibleYRangeMinimum(float minYRange, YAxis.AxisDependency axis) {
        visibleYRangeMinimum[axis.ordinal()] = minYRange;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (mData == null || mData.getEntryCount() == 0) {
            dataXMin = dataXMax = 0f;
            dataYMin[0] = dataYMin[1] = dataYMax[0] = dataYMax[1] = 0f;
            return;
        }
        dataXMin = mData.getXMin();
        dataXMax = mData.getXMax();
        for (YAxis.AxisDependency dep : YAxis.AxisDependency.values()) {
            dataYMin[dep.ordinal()] = mData.getYMin(dep);
            dataYMax[dep.ordinal()] = mData.getYMax(dep);
        }
    }

    private YAxis axis(YAxis.AxisDependency dep) {
        return dep == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
    }

    /**
     * Works out the chart area and the value window shown in it.
     */
    private void computeLayout() {
        xLo = xAxis.isAxisMinCustom() ? xAxis.getAxisMinimum() : dataXMin;
        xHi = xAxis.isAxisMaxCustom() ? xAxis.getAxisMaximum() : dataXMax;
        if (xHi == xLo) {
            xHi += 1f;
            xLo -= 1f;
        }
        if (!Float.isNaN(visibleXRangeMaximum) && xHi - xLo > visibleXRangeMaximum) {
            xHi = xLo + visibleXRangeMaximum;
        }
        for (YAxis.AxisDependency dep : YAxis.AxisDependency.values()) {
            int i = dep.ordinal();
            YAxis y = axis(dep);
            float dMin = dataYMin[i], dMax = dataYMax[i];
            if (dMax == dMin) {
                dMax += 1f;
                dMin -= 1f;
            }
            // Data-derived ends get 10% room beyond the data.
            float space = (dMax - dMin) * 0.1f;
            float min = y.isAxisMinCustom() ? y.getAxisMinimum() : dMin - space;
            float max = y.isAxisMaxCustom() ? y.getAxisMaximum() : dMax + space;
            float span = max - min;
            if (!Float.isNaN(visibleYRangeMaximum[i])) {
                span = Math.min(span, visibleYRangeMaximum[i]);
            }
            if (!Float.isNaN(visibleYRangeMinimum[i])) {
                span = Math.max(span, visibleYRangeMinimum[i]);
            }
            if (span <= 0f) {
                span = 1f;
            }
            yLo[i] = min;
            yHi[i] = min + span;
        }

        if (customOffsets != null) {
            content.set(customOffsets[0], customOffsets[1],
                    getWidth() - customOffsets[2], getHeight() - customOffsets[3]);
            return;
        }
        float base = dp(minOffset);
        float left = base, top = base, right = base, bottom = base + dp(extraBottomOffset);
        left += outsideLabelWidth(axisLeft, YAxis.AxisDependency.LEFT);
        right += outsideLabelWidth(axisRight, YAxis.AxisDependency.RIGHT);
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(xAxis.getTextSize()));
            float h = mTextPaint.getFontSpacing() + dp(5f);
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom += h;
            } else {
                top += h;
            }
        }
        if (mLegend.isEnabled() && !mLegend.isDrawInsideEnabled()) {
            float h = legendSize(legendLabels())[1] + dp(5f);
            if (mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
                top += h;
            } else {
                bottom += h;
            }
        }
        content.set(left, top, getWidth() - right, getHeight() - bottom);
    }

    private float outsideLabelWidth(YAxis y, YAxis.AxisDependency dep) {
        if (!y.isEnabled() || !y.isDrawLabelsEnabled()
                || y.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        mTextPaint.setTextSize(dp(y.getTextSize()));
        float width = 0f;
        int i = dep.ordinal();
        for (float v : y.computeLabelValues(yLo[i], yHi[i])) {
            width = Math.max(width, mTextPaint.measureText(y.getFormattedLabel(v)));
        }
        return width + dp(5f);
    }

    private float px(float x) {
        return content.left + (x - xLo) / (xHi - xLo) * content.width();
    }

    /**
     * Pixel y of an entry value, scaled by the animation phase.
     */
    private float py(float y, YAxis.AxisDependency dep) {
        return axisY(y * mPhaseY, dep);
    }

    /**
     * Pixel y of a value on the given axis.
     */
    private float axisY(float value, YAxis.AxisDependency dep) {
        int i = dep.ordinal();
        return content.bottom - (value - yLo[i]) / (yHi[i] - yLo[i]) * content.height();
    }

    private List<String> legendLabels() {
        List<String> labels = new ArrayList<>();
        if (mData != null) {
            for (ILineDataSet set : mData.getDataSets()) {
                labels.add(set.getLabel());
            }
        }
        return labels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        computeLayout();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft);
        drawYAxis(canvas, axisRight);

        canvas.save();
        canvas.clipRect(content);
        for (ILineDataSet set : mData.getDataSets()) {
            drawDataSet(canvas, set);
        }
        drawHighlights(canvas);
        canvas.restore();

        for (ILineDataSet set : mData.getDataSets()) {
            drawValues(canvas, set);
        }

        List<Integer> colors = new ArrayList<>();
        for (ILineDataSet set : mData.getDataSets()) {
            colors.add(set.getColor());
        }
        drawLegend(canvas, colors, legendLabels());
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        float[] values = xAxis.computeLabelValues(xLo, xHi);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        paint.setStyle(Paint.Style.STROKE);
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.setColor(xAxis.getGridColor());
            paint.setStrokeWidth(dp(1f));
            for (float v : values) {
                float x = px(v);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(xAxis.getAxisLineColor());
            paint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            float y = bottom ? content.bottom : content.top;
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(xAxis.getTextSize()));
            mTextPaint.setColor(xAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTypeface(null);
            float y = bottom ? content.bottom + dp(5f) - mTextPaint.ascent()
                    : content.top - dp(5f) - mTextPaint.descent();
            for (float v : values) {
                canvas.drawText(xAxis.getFormattedLabel(v), px(v), y, mTextPaint);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis y) {
        if (!y.isEnabled()) {
            return;
        }
        YAxis.AxisDependency dep = y.getAxisDependency();
        int i = dep.ordinal();
        float[] values = y.computeLabelValues(yLo[i], yHi[i]);
        boolean left = dep == YAxis.AxisDependency.LEFT;
        paint.setStyle(Paint.Style.STROKE);
        if (y.isDrawGridLinesEnabled()) {
            paint.setColor(y.getGridColor());
            paint.setStrokeWidth(dp(1f));
            for (float v : values) {
                float yy = axisY(v, dep);
                canvas.drawLine(content.left, yy, content.right, yy, paint);
            }
        }
        if (y.isDrawAxisLineEnabled()) {
            paint.setColor(y.getAxisLineColor());
            paint.setStrokeWidth(dp(y.getAxisLineWidth()));
            float x = left ? content.left : content.right;
            canvas.drawLine(x, content.top, x, content.bottom, paint);
        }
        if (y.isDrawLabelsEnabled()) {
            boolean inside = y.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
            mTextPaint.setTextSize(dp(y.getTextSize()));
            mTextPaint.setColor(y.getTextColor());
            mTextPaint.setTypeface(null);
            float x;
            if (left) {
                mTextPaint.setTextAlign(inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
                x = inside ? content.left + dp(5f) : content.left - dp(5f);
            } else {
                mTextPaint.setTextAlign(inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
                x = inside ? content.right - dp(5f) : content.right + dp(5f);
            }
            float half = (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            for (float v : values) {
                float yy = axisY(v, dep);
                // Labels inside the chart sit just above their value.
                float baseline = inside ? yy - dp(2f) : yy - half;
                canvas.drawText(y.getFormattedLabel(v), x, baseline, mTextPaint);
            }
        }
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set) {
        int n = set.getEntryCount();
        if (n == 0) {
            return;
        }
        YAxis.AxisDependency dep = set.getAxisDependency();
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int j = 0; j < n; j++) {
            Entry e = set.getEntryForIndex(j);
            xs[j] = px(e.getX());
            ys[j] = py(e.getY(), dep);
        }
        path.reset();
        path.moveTo(xs[0], ys[0]);
        LineDataSet.Mode mode = set.getMode();
        for (int j = 1; j < n; j++) {
            if (mode == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float mid = (xs[j - 1] + xs[j]) / 2f;
                path.cubicTo(mid, ys[j - 1], mid, ys[j], xs[j], ys[j]);
            } else if (mode == LineDataSet.Mode.CUBIC_BEZIER) {
                // Tangents from the neighbouring points, scaled by the intensity.
                float k = set.getCubicIntensity();
                int pp = Math.max(j - 2, 0), nx = Math.min(j + 1, n - 1);
                float prevDx = (xs[j] - xs[pp]) * k, prevDy = (ys[j] - ys[pp]) * k;
                float curDx = (xs[nx] - xs[j - 1]) * k, curDy = (ys[nx] - ys[j - 1]) * k;
                path.cubicTo(xs[j - 1] + prevDx, ys[j - 1] + prevDy,
                        xs[j] - curDx, ys[j] - curDy, xs[j], ys[j]);
            } else {
                path.lineTo(xs[j], ys[j]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            float fillY = axisY(fillLevel(set, dep), dep);
            fill.lineTo(xs[n - 1], fillY);
            fill.lineTo(xs[0], fillY);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(dp(set.getLineWidth()));
        canvas.drawPath(path, paint);
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < n; j++) {
                paint.setColor(set.getColor(j));
                canvas.drawCircle(xs[j], ys[j], dp(4f), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[j], ys[j], dp(2f), paint);
                }
            }
        }
    }

    /**
     * The y the filled area reaches down (or up) to: zero when the values cross it, otherwise the
     * axis end beyond the values.
     */
    private float fillLevel(ILineDataSet set, YAxis.AxisDependency dep) {
        int i = dep.ordinal();
        if (set.getYMax() > 0 && set.getYMin() < 0) {
            return 0f;
        }
        if (set.getYMin() >= 0) {
            return mData.getYMin() < 0 ? 0f : yLo[i];
        }
        return mData.getYMax() > 0 ? 0f : yHi[i];
    }

    private void drawHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) {
                continue;
            }
            float x = px(h.getX());
            float y = py(h.getY(), set.getAxisDependency());
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
            canvas.drawLine(x, content.top, x, content.bottom, paint);
            canvas.drawLine(content.left, y, content.right, y, paint);
        }
    }

    private void drawValues(Canvas canvas, ILineDataSet set) {
        if (!set.isDrawValuesEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTypeface(set.getValueTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        ValueFormatter formatter = set.getValueFormatter();
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (e.getX() < xLo || e.getX() > xHi) {
                continue;
            }
            String text = formatter != null ? formatter.getFormattedValue(e.getY()) : formatValue(e.getY());
            if (text == null || text.isEmpty()) {
                continue;
            }
            canvas.drawText(text, px(e.getX()), py(e.getY(), set.getAxisDependency()) - dp(5f), mTextPaint);
        }
    }

    /**
     * Entry nearest to the touch point, within 500dp, or null.
     */
    private Highlight findHighlight(float touchX, float touchY) {
        if (mData == null || content.width() <= 0) {
            return null;
        }
        Highlight best = null;
        float bestDistance = dp(500f);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                float d = (float) Math.hypot(px(e.getX()) - touchX,
                        py(e.getY(), set.getAxisDependency()) - touchY);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    private Entry entryFor(Highlight h) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (e.getX() == h.getX() && e.getY() == h.getY()) {
                return e;
            }
        }
        return null;
    }

    /**
     * Selects the entry nearest to the point, or clears the selection when there is none or the
     * same entry is tapped again, and tells the listener.
     */
    private void selectAt(float x, float y, boolean toggle) {
        Highlight h = findHighlight(x, y);
        Highlight current = mIndicesToHighlight == null ? null : mIndicesToHighlight[0];
        boolean same = h != null && current != null && current.getDataSetIndex() == h.getDataSetIndex()
                && current.getX() == h.getX() && current.getY() == h.getY();
        if (same && !toggle) {
            return;
        }
        if (h == null || same) {
            highlightValues(null);
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        highlightValues(new Highlight[] {h});
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(entryFor(h), h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && highlightPerDragEnabled) {
                    selectAt(event.getX(), event.getY(), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    selectAt(event.getX(), event.getY(), true);
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
