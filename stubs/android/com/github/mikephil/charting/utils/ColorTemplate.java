// Stand-in for MPAndroidChart v2 ColorTemplate: a ready set of bar/slice colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    /**
     * Not MPAndroidChart's own COLORFUL_COLORS values.
     */
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(198, 40, 40), Color.rgb(251, 140, 0), Color.rgb(253, 216, 53),
            Color.rgb(67, 160, 71), Color.rgb(30, 136, 229)};
}
