// Stand-in for status-bar-compat's StatusBarCompat (com.githang.statusbar), written from its callers (not the library's
// code): colours the window's status bar, with dark icons on a light colour.
package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // Does nothing before Lollipop; the library also colours the status bar on KitKat.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            boolean light = ColorUtils.calculateLuminance(color) > 0.5;
            decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
