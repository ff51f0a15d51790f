/*
 * Settings screen that sends the user to the profile, address, feedback chat, about and privacy
 * pages, and logs out by calling the server and then clearing the local login cache.
 * TeaCacheManage's login state decides whether the logout button is shown and whether the profile
 * entry opens the login page or the info page.
 */
package com.solvotra.tea.ui.me

import android.app.Activity
import android.content.Intent
import android.view.View

import butterknife.OnClick

import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.coorchice.library.SuperTextView
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User

class SettingActivity : TeaBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_settting
    }

    companion object {
        const val REQUEST_CODE_CHOOSE = 222
    }

    override fun initView() {
        super.initView()
        // The logout button is hidden only when no one is logged in at view setup, and this screen
        // does not check that state again.
        if (!TeaCacheManage.getInstance(this).isLogin()){
            findViewById<SuperTextView>(R.id.tv_login_out).visibility = View.GONE
        }
    }


    @OnClick(R.id.info_items)
    fun goInfo(){
        // Without a login, the profile entry opens the login page instead.
        if (!TeaCacheManage.getInstance(this).isLogin()){
            startActivity(Intent(this,LoginActivity::class.java))
        }else{
            startActivity(Intent(this,InfoActivity::class.java))
        }
    }

    @OnClick(R.id.address)
    fun goAddress(){
        startActivity(Intent(this,AddressManageActivity::class.java))
    }

    @OnClick(R.id.tv_feedback)
    fun goFeedBack(){
        ChatActivity.toChatActivity(this)
    }

    @OnClick(R.id.tv_login_out)
    fun logout(){
        showLoadingDialog()
        addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java).logout(), object : BaseObserver<HttpResult<Any>>(){
            // On failure the dialog is dismissed and the error message is shown, or an empty toast
            // if there is no message; the cached login stays in place.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<Any>) {
                showToast("退出登录成功")
                // The cache is cleared only after the server confirms the logout and before the
                // screen finishes. A caller that started this screen for a result therefore sees
                // RESULT_OK only once the local session is gone.
                TeaCacheManage.getInstance(this@SettingActivity).clear()
                hideLoadingDialog()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    @OnClick(R.id.about_us)
    fun about(){
        startActivity(Intent(this,AboutActivity::class.java))
    }

    @OnClick(R.id.tv_user_privet)
    fun userPrivet(){
        startActivity(Intent(this,UserPrivetActivity::class.java))
    }
}
