/*
 * Fragment counterpart with an empty initView and a lazily built loading dialog that is shown on
 * the child fragment manager.
 */
package com.solvotra.tea.base

import com.common.dxlib.base.BaseFragment
import com.solvotra.tea.widget.TeaLoadingDialog

abstract class TeaBaseFragment : BaseFragment() {
    var loadingDialog: TeaLoadingDialog? = null

    override fun initView() {
    }

    fun showLoadingDialog(){
        if(loadingDialog==null){
            loadingDialog = TeaLoadingDialog()
        }
        loadingDialog?.show(childFragmentManager, "loading")
    }
    fun hideLoadingDialog(){
        loadingDialog?.dismiss()
        loadingDialog = null
    }
}
