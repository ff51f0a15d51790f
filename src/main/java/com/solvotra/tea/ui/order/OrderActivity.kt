/*
 * Runs the checkout screen. It asks the server for a settlement preview, using either cart ids or
 * one direct-buy goods item taken from the launching intent. A successful reply fills the address
 * row, coupon picker, goods list and payment list, then calcPrice shows the totals. The fields
 * data, payIndex and bonusIndex hold the user's current choices. calcPrice reads them after each
 * change, and commit reads them to build the create-order request.
 */
package com.solvotra.tea.ui.order

import android.content.Intent
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import butterknife.OnClick
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.code19.library.DensityUtil
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.google.gson.Gson
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.entity.BonusEntity
import com.solvotra.tea.entity.BuyActionGoods
import com.solvotra.tea.entity.CartEntity
import com.solvotra.tea.entity.CreateOrderEntity
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Order
import com.solvotra.tea.ui.me.AddressActivity
import com.solvotra.tea.ui.me.AddressManageActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import okhttp3.FormBody
import rx_activity_result2.RxActivityResult

/**
 * Both the settlement request and the order commit are chosen by which extra the intent carries:
 * "ids" for a cart checkout, or "goods" for a direct purchase.
 */
class OrderActivity : TeaBaseActivity() {

    /**
     * Settlement payload kept for commit. It stays null until the first successful response, and
     * commit returns early while it is null.
     */
    private var data: OrderEntity? = null
    /**
     * Coupon picker. It is built only when the settlement has at least one coupon; otherwise it
     * stays null and showBonus does nothing.
     */
    private var pvOption: OptionsPickerView<BonusEntity.Bonus>? = null
    /**
     * Position in pay_type_array of the chosen payment. It starts at the first entry and drives
     * the check mark, the shipping threshold, the discount and the pay_code sent on commit.
     */
    var payIndex: Int = 0
    /**
     * Index into the server's bonus_list, not into the picker list; -1 means no coupon chosen.
     */
    private var bonusIndex: Int = -1

    /**
     * Shared observer for the settlement request. calcPrice runs last, after the other init steps
     * have set up the views it reads.
     */
    private val handler = object : BaseObserver<HttpResult<OrderEntity>>() {
        override fun onError(e: ExceptionHandle.ResponeThrowable) {
            hideLoading()
            showToast(e.message ?: "")
        }

        override fun onNext(t: HttpResult<OrderEntity>) {
            hideLoading()
            // An unsuccessful result only removes the loading state, so the content views stay
            // unfilled.
            if (t.isSuccess) {
                data = t?.data
                initAddress(t)
                initBonus(t)
                initGoodsList(t)
                initPayList(t)
                calcPrice(t)
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun initView() {
        super.initView()
        val scCon: NestedScrollView = findViewById(R.id.sv_content)
        showLoading(scCon)
        // Cart checkout sends the ids string. A direct purchase instead posts the goods parcel as
        // JSON with is_direct=1.
        if (intent.getStringExtra("ids") != null) {
            addRxCallWithErrorHandle(
                RetrofitHelper.createService(this, Order::class.java).getSettlement(
                    intent.getStringExtra("ids")
                ), handler
            )
        } else {
            val goods: BuyActionGoods? = intent.getParcelableExtra("goods")
            val body = FormBody.Builder().add("is_direct", "1").add("goods", Gson().toJson(goods)).build()
            addRxCallWithErrorHandle(
                RetrofitHelper.createService(this, Order::class.java).getSettlement(body), handler
            )
        }
    }

    private fun initBonus(t: HttpResult<OrderEntity>) {
        // A null or empty coupon list hides the whole coupon group.
        if (t?.data?.bonus_list != null && t.data?.bonus_list?.size != 0) {
            // The picker is built once, and its listener keeps the result object it was built
            // with; every later selection recomputes prices from that object.
            if (pvOption == null) {
                pvOption = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
                    bonusIndex = if (options1 == 0) {
                        findViewById<TextView>(R.id.tv_bonus).setText("请选择优惠券")
                        -1
                    } else {
                        findViewById<TextView>(R.id.tv_bonus).setText(t.data?.bonus_list!![options1 - 1].pickerViewText)
                        options1 - 1
                    }
                    calcPrice(t)
                }).setLineSpacingMultiplier(2.3f).setCancelColor(resources.getColor(R.color.c_99))
                    .setSubmitColor(resources.getColor(R.color.c_33)).build()
                // The placeholder goes into a new list, so bonus_list itself is not shifted and
                // bonusIndex stays aligned with it.
                val list: ArrayList<BonusEntity.Bonus> = ArrayList(t.data?.bonus_list ?: return)
                // The placeholder has type_money 0, so it never lowers the price.
                val bonus = BonusEntity.Bonus()
                bonus.type_money = 0
                bonus.type_name = "请选择优惠券"
                list.add(0, bonus)
                pvOption?.setPicker(list)
            }
        } else {
            findViewById<Group>(R.id.group_bonus).visibility = View.GONE
        }
    }

    @OnClick(R.id.tv_bonus, R.id.tv_bonus_tip)
    fun showBonus() {
        pvOption?.show()
    }

    /**
     * Binds each item of goods_list to one row showing image, name, unit price, spec and quantity.
     */
    private fun initGoodsList(t: HttpResult<OrderEntity>) {
        findViewById<RecyclerView>(R.id.rv_goods).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_goods).adapter =
            object : CommonAdapter<CartEntity.CartGoods>(this, R.layout.item_order_goods, t.data?.goods_list) {
                override fun convert(holder: ViewHolder?, t: CartEntity.CartGoods?, position: Int) {
                    DXImageLoader.loadRoundCorner(4, t?.goods_img!!, holder?.getView(R.id.iv_img)!!)
                    holder?.setText(R.id.tv_name, t?.goods_name)
                    holder?.setText(R.id.tv_price, "￥${t?.app_price}")
                    holder?.setText(R.id.tv_spec, t?.goods_spec_name)
                    holder?.setText(R.id.tv_count, "x${t?.goods_number}")
                }
            }
    }

    /**
     * An empty address shows prompt texts instead of the consignee, and the row's click handler
     * below lets the user supply one.
     */
    private fun initAddress(t: HttpResult<OrderEntity>) {
        if (TextUtils.isEmpty(t.data?.address?.address)) {
            findViewById<TextView>(R.id.tv_area).text = "填写收货地址"
            findViewById<TextView>(R.id.tv_phone).text = "填写手机号"
        } else {
            findViewById<TextView>(R.id.tv_area).text = t.data?.address?.address
            findViewById<TextView>(R.id.tv_phone).text = "${t.data?.address?.consignee} ${t.data?.address?.mobile}"
        }
        findViewById<ConstraintLayout>(R.id.cl_area).setOnClickListener {
            // Logged-in users pick from the address manager in selection mode. Other users edit a
            // single address in AddressActivity, prefilled when the settlement already has one.
            if (TeaCacheManage.getInstance(this@OrderActivity).isLogin()) {
                RxActivityResult.on(this@OrderActivity)
                    .startIntent(Intent(this@OrderActivity, AddressManageActivity::class.java).putExtra("isSelect", true))
                    .subscribe { result ->
                        //在onActivityResult中
                        val intent = result.data()
                        // A result without data, such as a cancelled screen, leaves the address
                        // unchanged.
                        if (intent != null) {
                            addressHandle(t, intent)
                        }
                    }
            } else {
                if (TextUtils.isEmpty(t.data?.address?.address)) {
                    RxActivityResult.on(this@OrderActivity)
                        .startIntent(Intent(this@OrderActivity, AddressActivity::class.java))
                        .subscribe { result ->
                            //在onActivityResult中
                            val intent = result.data()
                            if (intent != null) {
                                addressHandle(t, intent)
                            }
                        }
                } else {
                    RxActivityResult.on(this@OrderActivity)
                        .startIntent(
                            Intent(
                                this@OrderActivity,
                                AddressActivity::class.java
                            ).putExtra("address", t.data?.address)
                        )
                        .subscribe { result ->
                            //在onActivityResult中
                            val intent = result.data()
                            if (intent != null) {
                                addressHandle(t, intent)
                            }
                        }
                }
            }
        }
    }

    /**
     * Writes the returned address into t.data, which is the same object held in the data field, so
     * commit later sends the new address_id.
     */
    fun addressHandle(t: HttpResult<OrderEntity>, result: Intent?) {
        if (result != null) {
            val address = result?.getParcelableExtra<OrderEntity.AddressBean>("address")
            t?.data?.address = address
            findViewById<TextView>(R.id.tv_area).text = t.data?.address?.address
            findViewById<TextView>(R.id.tv_phone).text = "${t.data?.address?.consignee} ${t.data?.address?.mobile}"
        }
    }

    /**
     * Recomputes all price labels from the goods, the chosen payment and the chosen coupon.
     * Example: goods 2×30 and 1×20 give 80.0; with a threshold of 99, shipping is 15.0; with a
     * discount of 5 and a coupon of 10, the final price is 80 − 5 + 15 − 10 = 80.0.
     */
    fun calcPrice(t: HttpResult<OrderEntity>) {
        var price = 0.0
        var travelPrice = 0.0
        for (goods in t.data?.goods_list!!) {
            price += (goods.goods_number.toInt() * goods.app_price.toDouble())
        }
        // The free-shipping threshold belongs to the selected payment type, so switching payment
        // can add or remove the shipping fee.
        if (price >= t.data!!.pay_type_array?.get(payIndex)?.app_shipping_fee!!) travelPrice = 0.00
        else travelPrice = 15.00
        var bonusSelectPrice = 0.0
        val payDiscount = t.data!!.pay_type_array[payIndex].discount
        if (bonusIndex != -1) {

            // bonusIndex already points into bonus_list, because the picker offset was removed in
            // the listener.
            bonusSelectPrice = t.data?.bonus_list?.get(bonusIndex)?.type_money?.toDouble()!!
        }
        // A zero coupon value, whether none is chosen or the coupon is worth 0, hides the coupon
        // rows and anchors the final-price tip under the payment tip so no gap is left; otherwise
        // it anchors under the coupon tip.
        if (bonusSelectPrice == 0.0) {
            findViewById<TextView>(R.id.tv_bonus_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save_bonus).visibility = View.GONE
            val params = findViewById<TextView>(R.id.tv_final_tip).layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = R.id.tv_pay_way_tip
            findViewById<TextView>(R.id.tv_final_tip).layoutParams = params
        } else {
            findViewById<TextView>(R.id.tv_bonus_tip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_save_bonus).visibility = View.VISIBLE
            val params = findViewById<TextView>(R.id.tv_final_tip).layoutParams as ConstraintLayout.LayoutParams
            params.topToBottom = R.id.tv_bonus_tip
            findViewById<TextView>(R.id.tv_final_tip).layoutParams = params
        }
        // Amounts are shown through Double's string form, so 80 appears as 80.0.
        findViewById<TextView>(R.id.tv_total_price).text = "￥" + price
        findViewById<TextView>(R.id.tv_travel_price).text = "+￥" + travelPrice
        findViewById<TextView>(R.id.tv_pay_way).text = "-￥" + (payDiscount)
        findViewById<TextView>(R.id.tv_save_bonus).text = "-￥" + bonusSelectPrice
        findViewById<TextView>(R.id.tv_final_price).text = "￥" + (price - payDiscount + travelPrice - bonusSelectPrice)
        // The payable label copies the final price text already set above, so it must run after
        // that line.
        findViewById<TextView>(R.id.tv_pay_price).text =
            "应付金额:${findViewById<TextView>(R.id.tv_final_price).text}"
        // The saved amount is the payment discount plus the coupon value.
        findViewById<TextView>(R.id.tv_save).text =
            "优惠金额:¥" + (payDiscount + bonusSelectPrice)
    }

    /**
     * Builds the payment list. Nested scrolling is off so the list moves with the surrounding
     * scroll view.
     */
    private fun initPayList(data: HttpResult<OrderEntity>) {
        findViewById<RecyclerView>(R.id.rv_pay).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_pay).isNestedScrollingEnabled = false;
        findViewById<RecyclerView>(R.id.rv_pay).adapter =
            object : CommonAdapter<OrderEntity.PayTypeArrayBean?>(
                this,
                R.layout.item_order_pay,
                data?.data?.pay_type_array
            ) {
                override fun convert(holder: ViewHolder?, t: OrderEntity.PayTypeArrayBean?, position: Int) {
                    var leftDraw: Drawable? = null
                    // Known pay codes get an icon; any other code leaves the icon null, so no
                    // drawable is shown.
                    when (t?.pay_code) {
                        "cod" -> leftDraw = resources.getDrawable(R.drawable.buy_hdfk)
                        "alipay" -> leftDraw = resources.getDrawable(R.drawable.buy_zhifubao)
                        "wxpay" -> leftDraw = resources.getDrawable(R.drawable.buy_wx)
                        "gateway" -> leftDraw = resources.getDrawable(R.drawable.buy_yinlian)
                    }
                    // setCompoundDrawables draws only with explicit bounds, so the icon is sized
                    // to a 30dp square.
                    leftDraw?.setBounds(
                        0,
                        0,
                        DensityUtil.dip2px(this@OrderActivity, 30F),
                        DensityUtil.dip2px(this@OrderActivity, 30F)
                    )
                    holder?.getView<TextView>(R.id.tv_pay)?.setCompoundDrawables(leftDraw, null, null, null)
                    holder?.setText(R.id.tv_pay, t?.pay_name)
                    holder?.setText(R.id.tv_pay_discount, t?.discount_msg)
                    var draw: Drawable? = null
                    // Only the row at payIndex shows the checked drawable.
                    if (position == payIndex) {
                        draw = resources.getDrawable(R.drawable.ckon)
                    } else {
                        draw = resources.getDrawable(R.drawable.ckoff)
                    }
                    draw?.setBounds(0, 0, draw.intrinsicWidth, draw.intrinsicHeight)
                    holder?.getView<TextView>(R.id.tv_pay_discount)?.setCompoundDrawables(null, null, draw, null)

                    // Only the previously selected row and the newly selected row are rebound, and
                    // prices are recomputed with the same settlement result.
                    holder?.itemView?.setOnClickListener {
                        val oldPosition = payIndex
                        payIndex = position
                        notifyItemChanged(oldPosition)
                        notifyItemChanged(payIndex)
                        calcPrice(data)
                    }
                }
            }
    }

    @OnClick(R.id.tv_commit)
    fun commit() {
        // Taps before the settlement loads do nothing.
        if (data == null) return
        if (TextUtils.isEmpty(data?.address?.address)) {
            showToast("请先填写收货地址")
            return
        }

        var goodsStr = ""
        var goodsIds = ""
        var isDirect = 0
        // The presence of the goods extra marks a direct purchase, which sends the goods JSON.
        // Otherwise the cart ids are sent.
        if (intent.getParcelableExtra<BuyActionGoods>("goods") != null) {
            goodsStr = Gson().toJson(intent.getParcelableExtra<BuyActionGoods>("goods"))
            isDirect = 1
        } else {
            goodsIds = intent.getStringExtra("ids")
        }
        // Reads the current payment and address choices from the settlement object, which
        // addressHandle may have updated.
        val pay_code = data!!.pay_type_array[payIndex].pay_code
        val address_id = data!!.address.address_id
        // With no coupon chosen, an empty bonus_id is sent.
        val bonus_id = if (bonusIndex != -1) data?.bonus_list?.get(bonusIndex)?.bonus_id.toString()
        else ""
        showLoadingDialog()
        // On success this opens the result screen with the created order and finishes, so Back
        // does not return to checkout.
        val handler = object : BaseObserver<HttpResult<CreateOrderEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showToast(e.message ?: "下订单失败")
                hideLoadingDialog()
            }

            override fun onNext(t: HttpResult<CreateOrderEntity>) {
                hideLoadingDialog()
                startActivity(
                    Intent(this@OrderActivity, OrderResultActivity::class.java).putExtra("order", t?.data)
                )
                finish();
            }
        }
        // The direct-buy form sends goods, pay_code, address_id and the coupon. The cart request carries
        // the ids, the coupon and the other fields.
        if (isDirect == 1) {
            val body = FormBody.Builder().add("is_direct", "1").add("goods", goodsStr)
                .add("pay_code", pay_code).add("address_id", address_id).add("bonus_id", bonus_id)
                .build()
            addRxCallWithErrorHandle(
                RetrofitHelper.createService(
                    this@OrderActivity,
                    Order::class.java
                ).createOrder(body), handler
            )
        } else {
            addRxCallWithErrorHandle(
                RetrofitHelper.createService(this, Order::class.java)
                    .createOrder(goodsIds, isDirect, Gson().toJson(goodsStr), pay_code, address_id, bonus_id), handler
            )
        }
    }
}
