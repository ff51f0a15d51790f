package com.solvotra.tea.constant

object Constant {
    /**
     * API base URL (ends with "/"); runs and tests point it at the shop server, then call
     * RetrofitHelper.reset().
     */
    @JvmField
    var HOST = "http://127.0.0.1:8080/"
    const val WX_APP_ID = "wx_app_id_placeholder"
    const val WX_APP_SECRET = "wx_app_secret_placeholder"
}
