/*
 * Runs the login screen for phone-plus-SMS-code login and WeChat login, building on
 * BaseLoginActivity, which runs the third-party flows and calls back into the hooks here. Both
 * login paths end in getUserInfo. It stores the fetched user in TeaCacheManage, marks the session
 * logged in, sends LOGIN_SUCCESS_ACTION as a local broadcast, returns RESULT_OK and finishes. One
 * loading dialog, created in initView, is shown before each request and hidden in both the success
 * and error callbacks. After a code is sent, a 60-second countdown keeps the code button disabled,
 * and onDestroy cancels it.
 */
package com.solvotra.tea.ui.me

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import butterknife.OnClick
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.CheckUtils
import com.githang.statusbar.StatusBarCompat
import com.solvotra.login.BaseLoginActivity
import com.solvotra.tea.R
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.entity.UserInfoEntity
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.widget.TeaLoadingDialog
import com.sina.weibo.sdk.auth.sso.SsoHandler
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity:BaseLoginActivity() {

    companion object {
        /**
         * Action of the local broadcast sent once the user info is cached, so screens registered
         * with LocalBroadcastManager can refresh after login.
         */
        val LOGIN_SUCCESS_ACTION = "login_success_aciton"
    }


    // Tells the base class which third-party logins to offer: only WeChat reports true here.
    override fun hasQQ(): Boolean {
        return false
    }

    override fun hasWechat(): Boolean {
        return true
    }

    override fun hasWeibo(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    // Null until initView runs, so the safe calls in show and hide do nothing before then.
    var loadingDialog: TeaLoadingDialog? = null
    // The SMS countdown, cancelled when the screen is destroyed.
    private var cdt: CountDownTimer? = null
    fun showLoadingDialog() {
        loadingDialog?.show(supportFragmentManager, "loading")
    }

    fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    override fun initView() {
        super.initView()
        loadingDialog = TeaLoadingDialog()

        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white))

    }

                /**
                 * 微信
                 */

    override fun getWxAppId(): String {
        return Constant.WX_APP_ID
    }

    override fun getWxAppSecret(): String {
        return Constant.WX_APP_SECRET
    }

    // Sends the WeChat token and openid to threelogin under the provider name "weixin". On success
    // it goes on to getUserInfo, because caching the user and finishing happen only there. Both
    // arguments are asserted non-null, so a null throws before any request is made.
    override fun wechatLoginSuccess(token: String?, openid: String?) {
        showLoadingDialog()
        var api = RetrofitHelper.createService(this@LoginActivity, User::class.java)
        addRxCallWithErrorHandle(api.threelogin("weixin", token!!, openid!!),object: BaseObserver<HttpResult<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<Any>) {
                hideLoadingDialog()
                getUserInfo()
            }
        }
        )

    }

    /**
     *  QQ
     */

    override fun getQQAppId(): String {
        // QQ hooks are stubs to match hasQQ returning false.
        return ""
    }

    override fun qqLoginSuccess(access_toke: String?, openid: String?) {

    }

    /**
     *  微博
     */


    override fun createWeibo(): SsoHandler? {
        // Weibo hooks are stubs to match hasWeibo returning false.
        return null
    }

    override fun weiboLoginSuccess(access_toke: String?, openid: String?) {

    }


    // Shared final step for SMS and WeChat login. On failure the dialog is hidden, the error is
    // shown and the screen stays open.
    private fun getUserInfo() {
        // Shown again because both callers hide the dialog just before calling this.
        showLoadingDialog()
        var api = RetrofitHelper.createService(this@LoginActivity, User::class.java)
        addRxCallWithErrorHandle(api.getUserInfo(), object: BaseObserver<HttpResult<UserInfoEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<UserInfoEntity>) {
                hideLoadingDialog()
                // The cache is filled before the broadcast so receivers that read TeaCacheManage
                // already see the new user.
                TeaCacheManage.getInstance(this@LoginActivity).userInfo = t.data
                TeaCacheManage.getInstance(this@LoginActivity).setLogin()
                LocalBroadcastManager.getInstance(this@LoginActivity).sendBroadcast(Intent(LOGIN_SUCCESS_ACTION))
                // The result is set before finish so a screen that started this one for a result
                // receives RESULT_OK.
                setResult(Activity.RESULT_OK)
                finish()

            }

        })


    }





    @OnClick(R.id.tv_get_code)
    fun sendSms() {
       // Unlike login, the phone number is not trimmed here.
       var phone = edt_phone.text.toString()
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }

        if (!CheckUtils.isMobilePhone(phone)) {
            showToast("请输入正确的手机号码")
            return
        }
        showLoadingDialog()
        var common = RetrofitHelper.createService(this, Common::class.java)
        // The button is disabled and the countdown started only after the server accepts the send;
        // a failure leaves the button usable.
        addRxCallWithErrorHandle(common.sendSms(phone,4), object: BaseObserver<HttpResult<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<Any>) {
                hideLoadingDialog()
                showToast("发送验证码成功")
                tv_get_code.isEnabled = false
                // 60000 ms with 1000 ms ticks: a tick at 59000 ms left shows 59000 / 1000 = "59s"
                // in grey. onFinish restores the label, the green colour and the enabled state.
                // Each successful send assigns a new timer to cdt.
                cdt = object: CountDownTimer(60000, 1000) {
                    override fun onFinish() {
                        tv_get_code.text = "获取验证码"
                        tv_get_code.isEnabled = true
                        tv_get_code.setTextColor(resources.getColor(R.color.c_0ba816))
                        tv_get_code.setStrokeColor(resources.getColor(R.color.c_0ba816))

                    }

                    override fun onTick(millisUntilFinished: Long) {
                        tv_get_code.text = "${millisUntilFinished / 1000}s"
                        tv_get_code.setTextColor(resources.getColor(R.color.c_99))
                        tv_get_code.setStrokeColor(resources.getColor(R.color.c_99))

                    }

                }
                cdt?.start()
            }

        })
    }

    override fun onDestroy() {
        // Cancelling stops the ticks from updating tv_get_code after the screen is gone.
        cdt?.cancel()
        super.onDestroy()
    }

    @OnClick(R.id.tv_login)
    fun login() {
        // The trim predicate strips leading and trailing spaces and control characters, since they
        // are all <= ' '.
        var phone = edt_phone.text.toString().trim { it <= ' ' }
        var sms = edt_sms.text.toString().trim { it <= ' ' }

        // Checks run in order: agreement, then empty phone, phone format, then a code of at least
        // 4 characters. The first failure shows a toast and returns without any request.
        if (!ck_protocol.isChecked) {
            showToast("请同意用户协议")
            return
        }

        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号码")
            return
        }

        if (!CheckUtils.isMobilePhone(phone)) {
            showToast("请输入正确的手机号码")
            return
        }
        if (sms.length < 4) {
            showToast("请输入您接收到的验证码")
            return
        }

        showLoadingDialog()
        var user = RetrofitHelper.createService(this, User::class.java)
        addRxCallWithErrorHandle(user.fastLogin(phone,sms), object: BaseObserver<HttpResult<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<Any>) {
                // "Success" is shown before the user info is fetched, so a failure in getUserInfo
                // still leaves the screen open with its error toast.
                showToast("登录成功")
                hideLoadingDialog()
                getUserInfo()
            }

        })


    }


    @OnClick(R.id.iv_weixin)
    fun weixinLogin() {
        // WeChat login checks only the agreement box, then hands off to the base class's
        // wechatLogin.
        if (!ck_protocol.isChecked) {
            showToast("请同意用户协议")
            return
        }

        wechatLogin()
    }

    @OnClick(R.id.tv_user_protocol)
    fun userAgreen() {
        // Opens the user agreement screen without finishing this one.
        startActivity(Intent(this@LoginActivity, UserAgreenActivity::class.java))
    }
}
