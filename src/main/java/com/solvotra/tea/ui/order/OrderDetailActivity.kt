/*
 * Shows one order fetched by the id passed in the intent and lets the user pay it through the
 * channel named by its pay_code. initView shows a loading view, requests the order detail, stores
 * the response in data and fills every view from it. pay() depends on that stored order: it asks
 * the server for a payment string and hands it to the matching payment method of BasePayActivity.
 * The results come back through paySuccess or payFailed. The service button opens the chat screen.
 */
package com.solvotra.tea.ui.order

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import butterknife.OnClick
import com.code19.library.DeviceUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.pay.BasePayActivity
import com.solvotra.tea.R
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.entity.MyOrderEntity
import com.solvotra.tea.entity.PayEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Order
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_order_detail.*

class OrderDetailActivity : BasePayActivity() {
    // Stays null until the detail request succeeds; pay() reads the order number, pay id and pay
    // code from it.
    private var data:MyOrderEntity.Order?=null
    // Closes the screen after showing the toast, so a paid order is not shown again; the type
    // argument is not used.
    override fun paySuccess(type: Int) {
        showToast("支付成功")
        finish()
    }

    override fun payFailed(errMsg: String?) {
        // A null error message produces an empty toast rather than a crash.
        showToast(errMsg?:"")
    }

    override fun getWxAppId(): String {
        return Constant.WX_APP_ID
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order_detail
    }

    override fun initView() {
        // The loading view covers sv_content until onNext or onError calls hideLoading.
        showLoading(sv_content)
        val apiService = RetrofitHelper.createService(this, Order::class.java)
        // The caller must put the order id under the "id" extra; it is passed to getOrderDetail as
        // is.
        val id = intent.getStringExtra("id")
        addRxCallWithErrorHandle(apiService.getOrderDetail(id),object : BaseObserver<HttpResult<MyOrderEntity.Order>>() {
            override fun onNext(t: HttpResult<MyOrderEntity.Order>) {
               data=t.data
                hideLoading()
                  tv_state.text="订单${data?.order_status}"
                tv_address.text=data?.order_address
                tv_user_name.text=data?.consignee
                tv_phone.text=data?.order_tel
                // Counts list rows, not quantities: two rows with goods_number 3 and 1 show 2
                // items. A null list shows the text null.
                tv_goods_count.text="共${data?.goods_list?.size}件商品"
                // The layout manager and adapter are built inside onNext, so the list stays empty
                // until the response arrives.
                rv_goods.layoutManager=LinearLayoutManager(this@OrderDetailActivity)
                rv_goods.adapter=object :CommonAdapter<MyOrderEntity.Order.Goods>(this@OrderDetailActivity, R.layout.item_order_goods,data?.goods_list){
                    override fun convert(holder: ViewHolder?, t: MyOrderEntity.Order.Goods?, position: Int) {
                        // The image view is forced with !!; a goods row without an image leaves it
                        // empty.
                        DXImageLoader.loadRoundCorner(4,t?.goods_img,holder?.getView<ImageView>(R.id.iv_img)!!)
                        holder?.setText(R.id.tv_name,t?.goods_name)
                        holder?.setText(R.id.tv_price,"￥${t?.app_price}")
                        holder?.setText(R.id.tv_spec,t?.goods_attr)
                        holder?.setText(R.id.tv_count,"x${t?.goods_number}")
                    }

                }

                tv_total_price.text="￥${data?.goods_amount}"
                tv_travel_price.text="+￥${data?.shipping_fee}"
                // The savings line is the sum of four discounts, such as 5 + 2 + 0 + 1 shown as
                // -￥8. All four fields must be non-null, because !! throws on a null value.
                tv_save.text="-￥${data?.user_discount_price!!+data?.payment_discount_price!!+data?.shipping_fee_discount!!+data?.bonus!!}"
                tv_final_price.text="￥${data?.order_amount}"
                tv_order_sn.text=data?.order_sn
                tv_order_time.text=data?.add_time
                tv_pay_way.text=data?.pay_name
                tv_order_price.text="订单金额:￥${data?.order_amount}"
                // The pay button is shown only when the status equals this exact string. INVISIBLE
                // keeps its space in the layout, where GONE would not.
                if(data?.order_status=="待付款"){
                    tv_pay.visibility=View.VISIBLE
                }else{
                    tv_pay.visibility=View.INVISIBLE
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }
        })
    }

    @OnClick(R.id.tv_pay)
    fun pay(){
        // When data is still null or the code matches no branch, nothing happens.
        when(data?.pay_code){
            "wxpay"->{
                        val apiService = RetrofitHelper.createService(this, Order::class.java)
                        // Only the WeChat request sends the device IP with the order number and
                        // pay id.
                        val ip=DeviceUtils.getIP(this)
                        // order_sn and pay_id must be present, because !! throws on a null value.
                        addRxCallWithErrorHandle(apiService.getPayString(data?.order_sn!!, data?.pay_id!!,ip), object : BaseObserver<HttpResult<PayEntity>>() {
                            override fun onNext(t: HttpResult<PayEntity>) {
                                // The six wxpay_string fields are passed to weChatPay in this
                                // fixed order; any missing field arrives as null.
                                weChatPay(t.data?.wxpay_string?.appid,t.data?.wxpay_string?.partnerid,t.data?.wxpay_string?.prepayid,t.data?.wxpay_string?.noncestr,t.data?.wxpay_string?.timestamp,t.data?.wxpay_string?.sign)
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                // A failed payment-string request only shows a toast; the user can
                                // tap pay again to retry.
                                showToast(e.message ?: "")
                            }
                        })
            }
            "alipay"->{
                        val apiService = RetrofitHelper.createService(this, Order::class.java)
                        addRxCallWithErrorHandle(apiService.getPayString(data?.order_sn!!, data?.pay_id!!), object : BaseObserver<HttpResult<PayEntity>>() {
                            override fun onNext(t: HttpResult<PayEntity>) {
                                // The Alipay string from the response goes straight to the base
                                // class's aliPay.
                                aliPay(t.data?.alipay_string,true)
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                showToast(e.message ?: "")
                            }
                        })
            }
            "gateway"->{
                        val apiService = RetrofitHelper.createService(this, Order::class.java)
                        addRxCallWithErrorHandle(apiService.getPayString(data?.order_sn!!, data?.pay_id!!), object : BaseObserver<HttpResult<PayEntity>>() {
                            override fun onNext(t: HttpResult<PayEntity>) {
                                // The union_string from the response goes to the base class's
                                // unionPay.
                                unionPay(t.data?.union_string)
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                showToast(e.message ?: "")
                            }
                        })
            }
            "cod"->{

            }
        }
    }
    @OnClick(R.id.tv_service)
    fun goService(){
        // Opens the chat screen without passing any order data.
        ChatActivity.toChatActivity(this)
    }
}
