package com.solvotra.pay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Registers the app with WeChat when WeChat broadcasts its refresh (ACTION_REFRESH_WXAPP).
 */
abstract class BaseAppRegister : BroadcastReceiver() {

    abstract fun getWxAppId(): String

    override fun onReceive(context: Context, intent: Intent) {
        // A new IWXAPI is made for each broadcast; registerApp passes the subclass's app id to
        // WeChat.
        WXAPIFactory.createWXAPI(context, null).registerApp(getWxAppId())
    }
}
