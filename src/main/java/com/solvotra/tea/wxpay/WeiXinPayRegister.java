/*
 * Supplies the app id held in Constant.WX_APP_ID to the base register.
 */
package com.solvotra.tea.wxpay;

import com.solvotra.pay.BaseAppRegister;
import com.solvotra.tea.constant.Constant;

public class WeiXinPayRegister extends BaseAppRegister {

    @Override
    public String getWxAppId() {
        return Constant.WX_APP_ID;
    }
}
