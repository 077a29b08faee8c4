// Stand-in for MPAndroidChart v2 PieChart: slices sized by value, each with its label and value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import java.util.List;

public class PieChart extends Chart<PieData> {
    private boolean usePercent, drawHole = true;
    private String description = "";

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Values shown as their share of the total instead of as given. */
    public void setUsePercentValues(boolean enabled) {
        usePercent = enabled;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    /** Slices are always drawn whole; the hole is painted over them. */
    public void setDrawSlicesUnderHole(boolean enabled) {
    }

    /** No centre text is ever set, so there is nothing to switch. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Sweeps the slices open. */
    public void animateXY(int millisX, int millisY) { animatePhase(Math.max(millisX, millisY)); }

    /**
     * No legend is drawn, unlike MPAndroidChart, which shows one by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        PieData data = getData();
        float line = text.getTextSize() * 1.4f;
        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - line * 0.3f, text);
        text.setTextAlign(Paint.Align.CENTER);
        if (data == null) return;
        List<Entry> entries = data.getDataSet().getEntries();
        float sum = 0;
        for (Entry e : entries) sum += Math.max(0, e.getVal());
        if (sum <= 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom() - line;
        float r = Math.min(w, h) / 2, cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float angle = -90;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = 360 * Math.max(0, e.getVal()) / sum * phase;
            paint.setColor(data.getDataSet().getColor(i));
            canvas.drawArc(oval, angle, sweep, true, paint);
            double mid = Math.toRadians(angle + sweep / 2);
            float tx = cx + (float) Math.cos(mid) * r * 0.7f, ty = cy + (float) Math.sin(mid) * r * 0.7f;
            if (e.getXIndex() < data.getXVals().size())
                canvas.drawText(String.valueOf(data.getXVals().get(e.getXIndex())), tx, ty, text);
            canvas.drawText(data.format(usePercent ? e.getVal() / sum * 100 : e.getVal()), tx, ty + line, text);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, r * 0.45f, paint);
        }
    }
}
