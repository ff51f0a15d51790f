/*
 * Starts a payment in one of three channels and turns each channel's own result format into
 * paySuccess with a PAY_ constant or payFailed with a message. WeChat answers later through
 * WXEntryBaseActivity, as a local broadcast that wxPayReceiver hears between onCreate and
 * onDestroy. Alipay's blocking PayTask is wrapped in an Observable handed to addRxCall, and
 * UnionPay reports through a callback.
 */
package com.solvotra.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import com.alipay.sdk.app.PayTask
import com.common.dxlib.base.BaseActivity
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.unionpay.UPPayAssistEx
import io.reactivex.Observable

/**
 * Pays an order through WeChat, Alipay or UnionPay; each channel ends in paySuccess(type) or payFailed(msg).
 */
abstract class BasePayActivity : BaseActivity() {

    companion object {
        const val PAY_WECHAT = 1
        const val PAY_ALIPAY = 2
        const val PAY_UNION = 3
        // WeChat's payment answer, sent on by WXEntryBaseActivity
        const val ACTION_WX_PAY = "com.solvotra.pay.WX_PAY"
        const val EXTRA_ERR_CODE = "errCode"
    }

    abstract fun paySuccess(type: Int)
    abstract fun payFailed(errMsg: String?)
    abstract fun getWxAppId(): String

    private val wxPayReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra defaults to ERR_COMM, which lands in the generic failure branch.
            when (intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM)) {
                BaseResp.ErrCode.ERR_OK -> paySuccess(PAY_WECHAT)
                BaseResp.ErrCode.ERR_USER_CANCEL -> payFailed("支付已取消")
                else -> payFailed("支付失败")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LocalBroadcastManager.getInstance(this).registerReceiver(wxPayReceiver, IntentFilter(ACTION_WX_PAY))
    }

    fun weChatPay(appid: String?, partnerid: String?, prepayid: String?, noncestr: String?, timestamp: String?, sign: String?) {
        val api = WXAPIFactory.createWXAPI(this, getWxAppId())
        // The installed check comes before registerApp and sendReq, so without WeChat, payFailed
        // is called at once.
        if (!api.isWXAppInstalled) {
            payFailed("您还未安装微信客户端")
            return
        }
        api.registerApp(getWxAppId())
        val req = PayReq()
        req.appId = appid
        req.partnerId = partnerid
        req.prepayId = prepayid
        req.nonceStr = noncestr
        req.timeStamp = timestamp
        // packageValue is the fixed Sign=WXPay; the other fields are passed through exactly as
        // given.
        req.packageValue = "Sign=WXPay"
        req.sign = sign
        // sendReq returning false fails immediately; when it returns true, the result comes later
        // via wxPayReceiver.
        if (!api.sendReq(req)) payFailed("支付失败")
    }

    fun aliPay(orderInfo: String?, flag: Boolean) {
        // payV2 is a blocking call, hence fromCallable; orderInfo and flag are passed through
        // unchanged.
        addRxCall(Observable.fromCallable<Map<String, String>> { PayTask(this).payV2(orderInfo, flag) },
                object : BaseObserver<Map<String, String>>() {
                    override fun onNext(t: Map<String, String>) {
                        // resultStatus 9000 maps to success and 6001 to cancel; any other or
                        // missing status maps to failure.
                        when (t["resultStatus"]) {
                            "9000" -> paySuccess(PAY_ALIPAY)
                            "6001" -> payFailed("支付已取消")
                            else -> payFailed("支付失败")
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        payFailed(e.message)
                    }
                })
    }

    fun unionPay(tn: String?) {
        // PAY_RESULT values success and cancel map as named; fail, any other value or a missing
        // extra falls to failure.
        UPPayAssistEx.startPay(this, tn) { data ->
            when (data.getStringExtra(UPPayAssistEx.PAY_RESULT)) {
                "success" -> paySuccess(PAY_UNION)
                "cancel" -> payFailed("支付已取消")
                else -> payFailed("支付失败")
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxPayReceiver)
        super.onDestroy()
    }
}
