// Stand-in for Android-PickerView (com.bigkoo.pickerview): a dialog with one wheel (NumberPicker) per level; the
// lower levels follow the upper choice; OK hands the chosen positions to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int[] selected;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int[] selected) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.selected = selected;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    public void show() {
        LinearLayout row = new LinearLayout(context);
        NumberPicker w1 = wheel(row, items1, selected[0]);
        NumberPicker w2 = items2 == null ? null : wheel(row, null, 0);
        NumberPicker w3 = items3 == null ? null : wheel(row, null, 0);
        Runnable follow = () -> {
            if (w2 != null) fill(w2, items2.get(w1.getValue()), selected[1]);
            if (w3 != null) fill(w3, items3.get(w1.getValue()).isEmpty() ? null : items3.get(w1.getValue()).get(w2.getValue()), selected[2]);
        };
        follow.run();
        w1.setOnValueChangedListener((p, o, n) -> follow.run());
        if (w2 != null && w3 != null) {
            w2.setOnValueChangedListener((p, o, n) -> fill(w3, items3.get(w1.getValue()).get(n), 0));
        }
        new AlertDialog.Builder(context).setTitle(title).setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, which) -> listener.onOptionsSelect(
                        w1.getValue(), w2 == null ? 0 : w2.getValue(), w3 == null ? 0 : w3.getValue(), null))
                .show();
    }

    private NumberPicker wheel(LinearLayout row, List<?> items, int at) {
        NumberPicker wheel = new NumberPicker(context);
        row.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        fill(wheel, items, at);
        return wheel;
    }

    private static void fill(NumberPicker wheel, List<?> items, int at) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) names[i] = String.valueOf(items.get(i));
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.min(at, names.length - 1));
    }
}
