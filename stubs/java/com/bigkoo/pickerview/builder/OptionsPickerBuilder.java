// Stand-in for Android-PickerView's OptionsPickerBuilder, written from its callers (not the library's code).
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

/**
 * Holds the context, listener, button colours and line spacing in public fields, which
 * OptionsPickerView reads when built.
 */
public class OptionsPickerBuilder {
    public final Context context;
    public final OnOptionsSelectListener listener;
    public int cancelColor = 0xFF999999;
    public int submitColor = 0xFF333333;
    public float lineSpacingMultiplier = 1.6f;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setCancelColor(int color) {
        cancelColor = color;
        return this;
    }

    public OptionsPickerBuilder setSubmitColor(int color) {
        submitColor = color;
        return this;
    }

    public OptionsPickerBuilder setLineSpacingMultiplier(float multiplier) {
        lineSpacingMultiplier = multiplier;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(this);
    }
}
