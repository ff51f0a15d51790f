/*
 * Reacts to a denied permission request by joining the permissions' readable names with 、. If
 * AndPermission reports one as always denied, a dialog offers the app's settings page; otherwise a
 * short toast names them.
 */
package com.solvotra.permission

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.runtime.Permission

/**
 * Names the denied permissions; when one is always denied, offers the app's settings page.
 */
class DeniedAction(private val context: Context) : Action<List<String>> {

    companion object {
        /**
         * 0x501 is 1281; it is passed to setting().start when the settings page is opened.
         */
        const val REQUEST_CODE_SETTING = 0x501
    }

    override fun onAction(permissions: List<String>) {
        val names = TextUtils.join("、", Permission.transformText(context, permissions))
        // The dialog needs an Activity context; its negative button only closes it.
        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
            AlertDialog.Builder(context)
                    .setTitle("权限提示")
                    .setMessage("缺少${names}权限，请在设置中开启")
                    .setPositiveButton("去设置") { _, _ ->
                        AndPermission.with(context).runtime().setting().start(REQUEST_CODE_SETTING)
                    }
                    .setNegativeButton("取消", null)
                    .show()
        } else {
            Toast.makeText(context, "缺少${names}权限", Toast.LENGTH_SHORT).show()
        }
    }
}
