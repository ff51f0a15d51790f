/*
 * Shows the outcome of a newly created order and lets the user pay for it online. initView reads
 * the CreateOrderEntity passed under the "order" extra, shows the amount, and for cash on delivery
 * switches straight to an "order placed" screen with the pay button hidden. Tapping pay asks the
 * Order service for a payment string for the order's first payment type and hands the result to
 * the WeChat, Alipay or UnionPay call of BasePayActivity. paySuccess and payFailed restyle the
 * same views, and the data field must be set in initView before any click handler runs.
 */
package com.solvotra.tea.ui.order

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import butterknife.OnClick

import com.code19.library.DeviceUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.coorchice.library.SuperTextView
import com.solvotra.pay.BasePayActivity
import com.solvotra.tea.R
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.entity.CreateOrderEntity
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.entity.PayEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Order
import com.solvotra.tea.tool.TeaNav

class OrderResultActivity : BasePayActivity() {

    /**
     * Assigned once in initView from the launching intent; pay and goOrder read it, so they depend
     * on initView having run first.
     */
    private lateinit var data: CreateOrderEntity

    override fun getWxAppId(): String {
        return Constant.WX_APP_ID
    }

    override fun initView() {
        data = intent.getParcelableExtra<CreateOrderEntity>("order")
        // For example, an order_amount of 58.00 shows "￥58.00"; the cash-on-delivery branch below
        // overwrites this title.
        findViewById<TextView>(R.id.tv_main_title).text = "￥" + data.order_amount
        // Indexing throws on an empty list, so the order must carry at least one payment type.
        val payTypeBean: OrderEntity.PayTypeArrayBean = data.default_order_payment[0]
        // Cash on delivery needs no online payment, so the screen reports success at once and the
        // pay button is removed.
        if (payTypeBean.pay_code == "cod") {
            findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ok_success)
            findViewById<TextView>(R.id.tv_main_title).text = "下单成功"
            findViewById<TextView>(R.id.tv_sub_title).text = "为确保包裹及时准确送达，稍后我们会有美女客服电话联系您确认收货地址等信息"
            findViewById<SuperTextView>(R.id.tv_pay).visibility = View.GONE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_result
    }

    /**
     * Keeps the pay button visible and relabels it as a retry, so tapping it calls pay again and
     * requests a fresh payment string.
     */
    override fun payFailed(errMsg: String?) {
        showToast(errMsg ?: "")
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.pay_failed)
        findViewById<TextView>(R.id.tv_main_title).text = "支付失败"
        findViewById<TextView>(R.id.tv_sub_title).text = "您取消支付，点击下方可重新支付"
        findViewById<SuperTextView>(R.id.tv_pay).text = "点击重新支付"
    }

    /**
     * The type argument is not used; every successful payment gets the same screen.
     */
    override fun paySuccess(type: Int) {
        showToast("支付成功")
        findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ok_success)
        findViewById<TextView>(R.id.tv_main_title).text = "支付成功"
        findViewById<TextView>(R.id.tv_sub_title).text = "感谢您的购买，祝您购物愉快"
        findViewById<SuperTextView>(R.id.tv_pay).visibility = View.GONE
        // ll_success is revealed only here, never in the cash-on-delivery branch of initView.
        findViewById<LinearLayout>(R.id.ll_success).visibility = View.VISIBLE
    }

    @OnClick(R.id.tv_pay)
    fun pay() {
        // Only the first payment type is used, and any pay_code other than the three below makes
        // the tap do nothing.
        val payTypeBean: OrderEntity.PayTypeArrayBean = data.default_order_payment[0]
        when (payTypeBean.pay_code) {
            "wxpay" -> addRxCallWithErrorHandle(RetrofitHelper.createService(this, Order::class.java)
                .getPayString(data.order_sn,
                        data.default_order_payment[0].pay_id.toString(),
                        DeviceUtils.getIP(this)),
                    object : BaseObserver<HttpResult<PayEntity>>() {
                        // A failed request only shows a toast; the screen is left unchanged, so
                        // the user can tap pay again.
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            showToast(e.message ?: "")
                        }

                        override fun onNext(t: HttpResult<PayEntity>) {
                            // If data or wxpay_string is null, weChatPay receives nulls for every
                            // field.
                            weChatPay(t.data?.wxpay_string?.appid, t.data?.wxpay_string?.partnerid,
                                    t.data?.wxpay_string?.prepayid, t.data?.wxpay_string?.noncestr,
                                    t.data?.wxpay_string?.timestamp, t.data?.wxpay_string?.sign)
                        }
                    })
            "alipay" -> addRxCallWithErrorHandle(RetrofitHelper.createService(this, Order::class.java)
                    .getPayString(data.order_sn, data.default_order_payment[0].pay_id.toString()),
                    object : BaseObserver<HttpResult<PayEntity>>() {
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            showToast(e.message ?: "")
                        }

                        override fun onNext(t: HttpResult<PayEntity>) {
                            // The second argument is passed as true for every Alipay payment made
                            // from this screen.
                            aliPay(t.data?.alipay_string, true)
                        }
                    })
            "gateway" -> addRxCallWithErrorHandle(RetrofitHelper.createService(this, Order::class.java)
                    .getPayString(data.order_sn, data.default_order_payment[0].pay_id.toString()),
                    object : BaseObserver<HttpResult<PayEntity>>() {
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            showToast(e.message ?: "")
                        }

                        override fun onNext(t: HttpResult<PayEntity>) {
                            unionPay(t.data?.union_string)
                        }
                    })
        }
    }

    @OnClick(R.id.tv_go_order)
    fun goOrder() {
        // The order detail screen gets order_sn under "id"; finishing here keeps Back from
        // returning to this result screen.
        startActivity(Intent(this, OrderDetailActivity::class.java)
                .putExtra("id", data.order_sn))
        finish()
    }

    @OnClick(R.id.tv_go_home)
    fun goHome() {
        // Unlike goOrder, this leaves the activity on the back stack.
        TeaNav.showHome(this)
    }
}
