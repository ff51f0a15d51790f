// Stand-in for code19 AndroidUtils' DateUtils (com.code19.library), written from its callers (not the library's code).
package com.code19.library;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {
    private DateUtils() {
    }

    /** Milliseconds as a calendar date, e.g. "2019-05-20". */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }
}
