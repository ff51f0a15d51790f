/*
 * Receives WeChat SDK callbacks, relays the useful ones as local broadcasts and closes itself
 * straight away. Both onCreate and onNewIntent pass the intent to the subclass's IWXAPI with this
 * activity as handler, and an intent it cannot handle finishes the activity.
 */
package com.solvotra.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.solvotra.pay.BasePayActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's answers arrive here (declared as <package>.wxapi.WXEntryActivity and WXPayEntryActivity):
 * a granted login's code goes to BaseLoginActivity, a payment's errCode to BasePayActivity.
 */
abstract class WXEntryBaseActivity : Activity(), IWXAPIEventHandler {

    companion object {
        const val ACTION_WX_LOGIN = "com.solvotra.login.WX_LOGIN"
        const val EXTRA_CODE = "code"
    }

    abstract fun getIWXAPI(): IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!getIWXAPI().handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent)
        if (!getIWXAPI().handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
        finish()
    }

    override fun onResp(resp: BaseResp) {
        val answer = when {
            // A login whose errCode is not ERR_OK sends nothing, so the login screen stays as it
            // was.
            resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK ->
                Intent(ACTION_WX_LOGIN).putExtra(EXTRA_CODE, resp.code)
            // Payment results go out whatever their errCode; BasePayActivity decides between
            // success, cancel and failure.
            resp is PayResp ->
                Intent(BasePayActivity.ACTION_WX_PAY).putExtra(BasePayActivity.EXTRA_ERR_CODE, resp.errCode)
            else -> null
        }
        // Only receivers registered with LocalBroadcastManager in this process get the answer; if
        // none is registered, it is dropped.
        if (answer != null) LocalBroadcastManager.getInstance(this).sendBroadcast(answer)
        finish()
    }
}
