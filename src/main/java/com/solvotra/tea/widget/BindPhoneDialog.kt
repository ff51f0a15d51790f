/*
 * Builds a dialog with no title and a transparent background that shows the bind-phone layout,
 * sized close to the full screen width.
 */
package com.solvotra.tea.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Window
import com.code19.library.DensityUtil
import com.solvotra.tea.R

class BindPhoneDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context)
        dialog.window.setBackgroundDrawableResource(R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_bind_phone)
        val params = dialog.window.attributes
        // Width is the screen width minus 40dp in pixels, e.g. a 1080px-wide screen at density 3
        // gives 1080 - 120 = 960px.
        params.width = DensityUtil.getScreenW(context) - DensityUtil.dip2px(context, 40f)
        dialog.window.attributes = params
        return dialog
    }
}
