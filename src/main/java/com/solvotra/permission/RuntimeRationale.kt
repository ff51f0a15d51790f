/*
 * Shows a dialog during an AndPermission request that resumes the request on 继续 and cancels it on
 * 取消.
 */
package com.solvotra.permission

import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor
import com.yanzhenjie.permission.runtime.Permission

/**
 * Explains why the permissions are asked for, then goes on with the request or cancels it.
 */
class RuntimeRationale : Rationale<List<String>> {

    override fun showRationale(context: Context, permissions: List<String>, executor: RequestExecutor) {
        val names = TextUtils.join("、", Permission.transformText(context, permissions))
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it and leave the
        // executor with neither execute nor cancel called.
        AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限提示")
                .setMessage("需要${names}权限才能继续，请允许")
                .setPositiveButton("继续") { _, _ -> executor.execute() }
                .setNegativeButton("取消") { _, _ -> executor.cancel() }
                .show()
    }
}
