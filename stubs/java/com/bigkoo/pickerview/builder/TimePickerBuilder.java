// Stand-in for Android-PickerView's TimePickerBuilder, written from its callers (not the library's code).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

/**
 * Keeps context, listener and button colours in public fields that TimePickerView reads on show.
 */
public class TimePickerBuilder {
    public final Context context;
    public final OnTimeSelectListener listener;
    public int cancelColor = 0xFF999999;
    public int submitColor = 0xFF333333;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public TimePickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
