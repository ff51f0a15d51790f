// Stand-in for Android-PickerView's OptionsPickerView, written from its callers (not the library's code): a dialog
// with one NumberPicker column for each list given to setPicker; a change in a column refills the columns after it.
// An item shows its getPickerViewText() when it has one, else toString().
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.Collections;
import java.util.List;

/**
 * Builds its columns and dialog only in show(), after setPicker. Later columns are filled from
 * each earlier choice, starting at index 0. A list that is null, missing or shorter than the
 * chosen index gives a column with one blank row. Changing the second column refills only the
 * third. On confirm, absent columns report 0 and the column layout is passed as the view.
 */
public class OptionsPickerView<T> {
    private final OptionsPickerBuilder builder;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        this.builder = builder;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        Context context = builder.context;
        LinearLayout columns = new LinearLayout(context);
        NumberPicker p1 = column(columns);
        NumberPicker p2 = options2 != null ? column(columns) : null;
        NumberPicker p3 = options3 != null ? column(columns) : null;
        fill(p1, options1);
        fillFrom(p2, p3, 0, 0);
        p1.setOnValueChangedListener((picker, old, value) -> fillFrom(p2, p3, value, 0));
        if (p2 != null) {
            p2.setOnValueChangedListener((picker, old, value) -> fillFrom(null, p3, p1.getValue(), value));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(columns)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (d, which) -> builder.listener.onOptionsSelect(p1.getValue(),
                        p2 != null ? p2.getValue() : 0, p3 != null ? p3.getValue() : 0, columns))
                .show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
    }

    private NumberPicker column(LinearLayout columns) {
        NumberPicker picker = new NumberPicker(columns.getContext());
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        float rowHeight = 24 * columns.getResources().getDisplayMetrics().scaledDensity * builder.lineSpacingMultiplier;
        columns.addView(picker, new LinearLayout.LayoutParams(0, (int) (3 * rowHeight), 1f));
        return picker;
    }

    private void fillFrom(NumberPicker p2, NumberPicker p3, int index1, int index2) {
        if (p2 != null) {
            fill(p2, at(options2, index1));
        }
        if (p3 != null) {
            fill(p3, at(at(options3, index1), index2));
        }
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() && lists.get(index) != null ? lists.get(index) : Collections.<E>emptyList();
    }

    private static void fill(NumberPicker picker, List<?> items) {
        String[] names = new String[Math.max(1, items.size())];
        names[0] = "";
        for (int i = 0; i < items.size(); i++) {
            names[i] = text(items.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }

    private static String text(Object item) {
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (Exception e) {
            return String.valueOf(item);
        }
    }
}
