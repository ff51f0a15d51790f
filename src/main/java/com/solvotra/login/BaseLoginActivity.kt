/*
 * Subclasses declare which providers they offer and supply app ids and success callbacks; only
 * WeChat's flow is carried out here. wechatLogin sends an authorisation request, and the code
 * comes back as a local broadcast caught by wxCodeReceiver. getWxAccessToken then exchanges the
 * code over OkHttp and hands the token and openid to wechatLoginSuccess. The receiver is
 * registered in initView only when hasWechat() is true, and it is unregistered in onDestroy.
 */
package com.solvotra.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import com.common.dxlib.base.BaseActivity
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Third-party login screen. WeChat: wechatLogin() asks for an authorisation, WXEntryBaseActivity
 * brings the code back, which is exchanged at WX_API_HOST for access_token and openid.
 */
abstract class BaseLoginActivity : BaseActivity() {

    companion object {
        // WeChat's OAuth host; runs and tests point it at this machine.
        @JvmField
        var WX_API_HOST = "https://api.weixin.qq.com/"
    }

    abstract fun hasQQ(): Boolean
    abstract fun hasWechat(): Boolean
    abstract fun hasWeibo(): Boolean

    abstract fun getWxAppId(): String
    abstract fun getWxAppSecret(): String
    abstract fun wechatLoginSuccess(token: String?, openid: String?)

    abstract fun getQQAppId(): String
    abstract fun qqLoginSuccess(access_toke: String?, openid: String?)

    abstract fun createWeibo(): SsoHandler?
    abstract fun weiboLoginSuccess(access_toke: String?, openid: String?)

    /**
     * Created on first use, so getWxAppId is not called before then, and the app id is registered
     * once.
     */
    private val wxApi: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, getWxAppId(), true).apply { registerApp(getWxAppId()) }
    }

    private val wxCodeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code extra becomes an empty string and is still sent to the token
            // endpoint.
            getWxAccessToken(intent.getStringExtra(WXEntryBaseActivity.EXTRA_CODE) ?: "")
        }
    }

    override fun initView() {
        if (hasWechat()) {
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(wxCodeReceiver, IntentFilter(WXEntryBaseActivity.ACTION_WX_LOGIN))
        }
    }

    fun wechatLogin() {
        // Without the WeChat app, no request is sent and only a toast is shown.
        if (!wxApi.isWXAppInstalled) {
            showToast("您还未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        wxApi.sendReq(req)
    }

    private fun getWxAccessToken(code: String) {
        // WX_API_HOST must be an http(s) URL ending in /. Otherwise parse returns null and !!
        // throws, and without the slash the path would join the host name.
        val url = HttpUrl.parse(WX_API_HOST + "sns/oauth2/access_token")!!.newBuilder()
                .addQueryParameter("appid", getWxAppId())
                .addQueryParameter("secret", getWxAppSecret())
                .addQueryParameter("code", code)
                .addQueryParameter("grant_type", "authorization_code")
                .build()
        // fromCallable runs the blocking call only on subscription. An IOException, a null body or
        // bad JSON reaches BaseObserver, so a timeout shows 连接超时 and a JSONException shows 未知错误.
        addRxCall(Observable.fromCallable<JSONObject> {
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                    .use { JSONObject(it.body()!!.string()) }
        }, object : BaseObserver<JSONObject>() {
            override fun onNext(t: JSONObject) {
                // Without access_token, the reply's errmsg is shown, falling back to a fixed text.
                // optString gives an empty openid if that key is absent.
                if (t.has("access_token")) {
                    wechatLoginSuccess(t.getString("access_token"), t.optString("openid"))
                } else {
                    showToast(t.optString("errmsg", "微信登录失败"))
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showToast(e.message ?: "")
            }
        })
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxCodeReceiver)
        super.onDestroy()
    }
}
