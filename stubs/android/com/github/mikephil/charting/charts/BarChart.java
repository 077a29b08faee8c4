// Stand-in for MPAndroidChart v2 BarChart: plain bars per x label, series side by side, value on top.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

/**
 * Draws no axes, grid or legend, and a null data object leaves the view blank, unlike
 * MPAndroidChart, which shows its no-data text.
 */
public class BarChart extends Chart<BarData> {
    public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }

    /** Reveals the bars from left to right. */
    public void animateX(int millis) { animatePhase(millis); }

    @Override
    protected void onDraw(Canvas canvas) {
        BarData data = getData();
        if (data == null || data.getXVals().isEmpty()) return;
        List<IBarDataSet> sets = data.getDataSets();
        float max = 0;
        for (IBarDataSet set : sets)
            for (BarEntry e : set.getEntries()) max = Math.max(max, e.getVal());
        int n = data.getXVals().size();
        float line = text.getTextSize() * 1.4f;
        float left = getPaddingLeft(), top = getPaddingTop() + line;
        float bottom = getHeight() - getPaddingBottom() - line;
        float slot = (getWidth() - left - getPaddingRight()) / n, bar = slot * 0.8f / sets.size();
        canvas.save();
        canvas.clipRect(0, 0, getWidth() * phase, getHeight());
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            for (int i = 0; i < set.getEntries().size(); i++) {
                BarEntry e = set.getEntries().get(i);
                if (e.getXIndex() >= n) continue;
                float x = left + e.getXIndex() * slot + slot * 0.1f + s * bar;
                // Negative values are drawn as zero-height bars here; MPAndroidChart draws them
                // below the zero line.
                float y = max > 0 ? bottom - (bottom - top) * Math.max(0, e.getVal()) / max : bottom;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x, y, x + bar, bottom, paint);
                canvas.drawText(plain(e.getVal()), x + bar / 2, y - line * 0.3f, text);
            }
        }
        for (int i = 0; i < n; i++)
            canvas.drawText(String.valueOf(data.getXVals().get(i)), left + (i + 0.5f) * slot, bottom + line * 0.9f, text);
        canvas.restore();
    }
}
