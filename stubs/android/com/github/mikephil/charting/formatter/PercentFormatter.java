// Stand-in for MPAndroidChart v2 PercentFormatter: one decimal and a percent sign.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

public class PercentFormatter {
    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String format(float value) { return format.format(value) + " %"; }
}
