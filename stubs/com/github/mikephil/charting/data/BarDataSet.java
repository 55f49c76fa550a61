// Stand-in for MPAndroidChart (com.github.mikephil.charting): keeps the settings, draws nothing; not the library.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Unlike MPAndroidChart's, computes no y-range from the entries; the setters only store.
 */
public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private boolean drawValues = true;
    private int[] colors = new int[0];

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getEntries() { return entries; }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setColors(int... colors) { this.colors = colors; }
}
