/*
 * Entry activity whose only override returns a WeChat SDK API object, created for this activity
 * with the app id from Constant.
 */
package com.solvotra.tea.base

import com.solvotra.login.WXEntryBaseActivity
import com.solvotra.tea.constant.Constant
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WXTeaEntryActivity : WXEntryBaseActivity() {
    override fun getIWXAPI(): IWXAPI {
        return WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID)
    }
}
