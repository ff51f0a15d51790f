// Stand-in for Android-PickerView's TimePickerView, written from its callers (not the library's code):
// a date picker dialog; confirming hands the chosen day (at 00:00) to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {
    private final TimePickerBuilder builder;

    public TimePickerView(TimePickerBuilder builder) {
        this.builder = builder;
    }

    public void show() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(builder.context, (view, year, month, day) -> {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(year, month, day);
            builder.listener.onTimeSelect(date.getTime(), view);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(builder.submitColor);
    }
}
