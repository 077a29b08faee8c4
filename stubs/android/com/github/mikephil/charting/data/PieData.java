// Stand-in for MPAndroidChart v2 PieData: slice labels (by x index) and the slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;
import java.util.List;

public class PieData {
    private final List<String> xVals;
    private final PieDataSet dataSet;
    private PercentFormatter formatter;

    public PieData(List<String> xVals, PieDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() { return xVals; }

    public PieDataSet getDataSet() { return dataSet; }

    /**
     * Only a PercentFormatter is taken, where MPAndroidChart's ChartData accepts any
     * ValueFormatter.
     */
    public void setValueFormatter(PercentFormatter formatter) { this.formatter = formatter; }

    /** Slice value text: through the formatter when one is set. */
    public String format(float value) {
        return formatter != null ? formatter.format(value) : String.valueOf(value);
    }
}
