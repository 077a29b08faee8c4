// Stand-in for MPAndroidChart v2 BarData: x labels and one or more bar series.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.Collections;
import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<IBarDataSet> dataSets;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this(xVals, Collections.<IBarDataSet>singletonList(dataSet));
    }

    /**
     * Only stores both lists; MPAndroidChart also computes the y range here.
     */
    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }

    public List<IBarDataSet> getDataSets() { return dataSets; }
}
