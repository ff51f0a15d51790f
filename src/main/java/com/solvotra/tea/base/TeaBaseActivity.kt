/*
 * Base activity that paints the status bar white in initView and lazily builds a loading dialog
 * that is shown under the tag "loading".
 */
package com.solvotra.tea.base

import com.common.dxlib.base.BaseActivity
import com.githang.statusbar.StatusBarCompat
import com.solvotra.tea.R
import com.solvotra.tea.widget.TeaLoadingDialog

abstract class TeaBaseActivity : BaseActivity(){
    var loadingDialog: TeaLoadingDialog? = null

    override fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white))
    }
    fun showLoadingDialog(){
        if(loadingDialog==null){
            loadingDialog = TeaLoadingDialog()
        }
        loadingDialog?.show(supportFragmentManager, "loading")
    }
    fun hideLoadingDialog(){
        loadingDialog?.dismiss()
        // Cleared so the next show builds a new dialog.
        loadingDialog = null
    }
}
