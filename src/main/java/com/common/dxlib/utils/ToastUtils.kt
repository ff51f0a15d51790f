/*
 * Creates and shows a toast in one call with a caller-chosen duration.
 */
package com.common.dxlib.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, text: String, duration: Int) {
        Toast.makeText(context, text, duration).show()
    }
}
