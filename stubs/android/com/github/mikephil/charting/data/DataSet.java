// Stand-in for MPAndroidChart v2 DataSet: entries and the colours they are drawn in (the label is not shown).
package com.github.mikephil.charting.data;

import android.graphics.Color;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private int[] colors = {Color.rgb(64, 137, 208)};

    protected DataSet(List<T> entries, String label) {
        this.entries = entries;
    }

    public List<T> getEntries() { return entries; }

    public void setColors(int[] colors) { this.colors = colors; }

    public void setColor(int color) { colors = new int[]{color}; }

    /** Colour of entry i; the colours repeat when there are fewer than entries. */
    public int getColor(int i) { return colors[i % colors.length]; }
}
