// Stand-in for code19 AndroidUtils' SystemUtils (com.code19.library), written from its callers (not the library's code).
package com.code19.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens URLs through new-task view intents and hides the keyboard through the focused view, else
 * the decor view. It shows the keyboard only after requesting focus.
 */
public final class SystemUtils {
    private SystemUtils() {
    }

    public static void openWeb(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void closeSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        closeSoftInputMethod(activity, view);
    }

    public static void closeSoftInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInputMethod(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
