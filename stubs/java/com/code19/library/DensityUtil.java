// Stand-in for code19 AndroidUtils' DensityUtil (com.code19.library), written from its callers (not the library's code).
package com.code19.library;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
