/*
 * Stand-in for MPAndroidChart's PieChart (the library is not on Maven Central): a View that draws
 * the slices of the PieData it is given, sized by their share of the total and coloured from the
 * data set, with an optional centre hole holding the centre text, slice labels and value labels.
 * animateY grows the slices around the circle.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends Chart<PieData> {

    private boolean drawHole = true;
    private boolean usePercentValues = false;
    private float entryLabelTextSize = 13f;
    private int entryLabelColor = Color.WHITE;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint centerPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When true a white hole (half the radius) is cut out of the middle for the centre text.
     */
    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    /**
     * When true slices are labelled with their percentage of the total instead of their value.
     */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    /**
     * Slice label size in dp.
     */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
    }

    /**
     * Centre text size in dp.
     */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            drawNoData(canvas);
            return;
        }
        PieDataSet set = mData.getDataSetByIndex(0);
        if (set == null) {
            return;
        }
        float total = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            total += Math.abs(set.getEntryForIndex(i).getY());
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(8f);
        if (radius <= 0f) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float holeRadius = drawHole ? radius * 0.5f : 0f;

        // Slices, clockwise from the top.
        float angle = 270f;
        float[] mids = new float[set.getEntryCount()];
        slicePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < set.getEntryCount(); i++) {
            float share = total == 0f ? 0f : Math.abs(set.getEntryForIndex(i).getY()) / total;
            float sweep = 360f * share * mPhaseY;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            mids[i] = angle + sweep / 2f;
            angle += sweep;
        }
        if (drawHole) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeRadius, slicePaint);
        }

        // Slice label, with the value line above it.
        float labelRadius = drawHole ? (radius + holeRadius) / 2f : radius * 0.6f;
        ValueFormatter formatter = set.getValueFormatter();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            if (total == 0f || entry.getY() == 0f) {
                continue;
            }
            double rad = Math.toRadians(mids[i]);
            float x = cx + (float) Math.cos(rad) * labelRadius;
            float y = cy + (float) Math.sin(rad) * labelRadius;
            String value = null;
            if (set.isDrawValuesEnabled()) {
                float v = usePercentValues ? entry.getY() / total * 100f : entry.getY();
                value = formatter != null ? formatter.getPieLabel(v, entry)
                        : formatValue(v) + (usePercentValues ? " %" : "");
            }
            String label = entry.getLabel();
            mTextPaint.setTypeface(set.getValueTypeface());
            mTextPaint.setTextSize(dp(set.getValueTextSize()));
            float valueLine = mTextPaint.getFontSpacing();
            if (value != null && label != null) {
                y -= valueLine / 2f;
            }
            if (value != null) {
                mTextPaint.setColor(set.getValueTextColor());
                canvas.drawText(value, x, y, mTextPaint);
                y += valueLine;
            }
            if (label != null) {
                mTextPaint.setTypeface(null);
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                mTextPaint.setColor(entryLabelColor);
                canvas.drawText(label, x, y, mTextPaint);
            }
        }

        if (drawHole && centerText.length() > 0) {
            centerPaint.setColor(Color.BLACK);
            centerPaint.setTextSize(dp(centerTextSize));
            int width = Math.max(1, (int) (holeRadius * 2f * 0.9f));
            StaticLayout layout = StaticLayout.Builder.obtain(centerText, 0, centerText.length(), centerPaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            canvas.save();
            canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
            layout.draw(canvas);
            canvas.restore();
        }

        List<Integer> colors = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            colors.add(set.getColor(i));
            labels.add(set.getEntryForIndex(i).getLabel());
        }
        drawLegend(canvas, colors, labels);
    }
}
