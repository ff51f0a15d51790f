/*
 * Tests order confirmation, the result and payment screens, the order list, order detail and
 * logistics against the stub shop server. Server state is built with direct service calls through
 * call, which fails the test on any unsuccessful answer and returns the data. login makes a fresh
 * account, and order creates a direct-buy order of goods 3 with a new address and the given pay
 * code. Screens are opened with intents carrying their extras and driven by idle-then-click taps,
 * and the screens they start are read from the activity's shadow. Payment SDK test results are
 * switched inside try blocks and restored in finally.
 */
package com.solvotra.tea

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.common.dxlib.network.HttpResult
import com.google.gson.Gson
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.entity.BuyActionGoods
import com.solvotra.tea.entity.CreateOrderEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.solvotra.tea.http.api.Order
import com.solvotra.tea.http.api.User
import com.solvotra.tea.ui.MainActivity
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.me.AddressActivity
import com.solvotra.tea.ui.me.AddressManageActivity
import com.solvotra.tea.ui.me.LogisticsActivity
import com.solvotra.tea.ui.order.MyOrderListActivity
import com.solvotra.tea.ui.order.OrderActivity
import com.solvotra.tea.ui.order.OrderDetailActivity
import com.solvotra.tea.ui.order.OrderResultActivity
import com.unionpay.UPPayAssistEx
import io.reactivex.Observable
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stub.shop.ShopServer
import kotlin.random.Random

/** Order confirmation, result and payment, my orders, order detail, logistics. */
class OrderJobsTest : ShopRun() {
    private val app get() = RuntimeEnvironment.getApplication()
    private fun <S> api(c: Class<S>) = RetrofitHelper.createService(app, c)
    /**
     * A failed answer fails the test with the server's message; on success the data is returned
     * and may be null.
     */
    private fun <T> call(o: Observable<HttpResult<T>>): T? = o.blockingFirst().let { assertTrue(it.message, it.isSuccess); it.data }

    /** A fresh account, logged in through the calls LoginActivity makes, the user cached as it does. */
    private fun login(shop: ShopServer = server) {
        // 13 followed by a number from 100000000 to 999999998 gives an 11-digit phone, a new
        // account unless the random draw repeats.
        val phone = "13" + (100000000 + Random.nextInt(899999999))
        call(api(Common::class.java).sendSms(phone, 4))
        // The SMS code is read from the server passed in, so a test with its own server gives it
        // here.
        call(api(User::class.java).fastLogin(phone, shop.lastSmsCode(phone)))
        TeaCacheManage.getInstance(app).userInfo = call(api(User::class.java).getUserInfo())
    }

    /**
     * Region ids 2, 3 and 4 and a fixed phone; the detail line starts with the name, which the
     * area text shows.
     */
    private fun address(name: String) = call(api(User::class.java).addAddress(name, "2", "3", "4", "13800138000", "$name 路 1 号"))!!

    private fun buy(id: String) = BuyActionGoods().apply { goods_id = id; product_id = ""; goods_number = 1 }

    /** An order of one 安吉白茶 (128.00) made with the call OrderActivity makes for a direct buy. */
    private fun order(pay: String): CreateOrderEntity = call(api(Order::class.java).createOrder(FormBody.Builder().add("is_direct", "1")
        .add("goods", Gson().toJson(buy("3"))).add("pay_code", pay).add("address_id", address("王五").address_id).build()))!!

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Shadows the shared idle inside this class.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /** ButterKnife's listeners take one click per main-loop turn, as a user's taps do. */
    private fun tap(a: Activity, id: Int) = idle().also { a.findViewById<View>(id).performClick() }
    /**
     * Waits until a started intent is there, then takes it off the shadow.
     */
    private fun started(a: Activity): Intent {
        waitFor("a started screen") { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).nextStartedActivity
    }
    /**
     * The intent names the class explicitly, and the extra lambda fills in what the screen reads.
     */
    private fun <A : Activity> open(c: Class<A>, extra: Intent.() -> Unit): A = Robolectric.buildActivity(c, Intent(app, c).apply(extra)).setup().get()

    /**
     * Unlike the shared row step, this lays the list out first, 480 px wide and up to 4000 px
     * tall, so rows that fit get holders.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
        rv.layout(0, 0, 480, rv.measuredHeight)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * The settlement has arrived once the total price shows the ￥ sign.
     */
    private fun openOrder(extra: Intent.() -> Unit) = open(OrderActivity::class.java, extra).also { a ->
        waitFor("settlement") { text(a, R.id.tv_total_price).startsWith("￥") }
    }

    /**
     * Values in order: goods total, shipping, pay-way discount, final price and the savings line.
     */
    private fun prices(a: Activity) = listOf(R.id.tv_total_price, R.id.tv_travel_price, R.id.tv_pay_way, R.id.tv_final_price, R.id.tv_save).map { text(a, it) }

    /**
     * Index 0 means no coupon and 1 the first one, as the checks below show; the picker is found
     * by a depth-first search of the dialog's views, and !! fails if there is none.
     */
    private fun pickCoupon(a: Activity, index: Int) {
        tap(a, R.id.tv_bonus)
        val d = ShadowAlertDialog.getLatestAlertDialog()
        fun find(v: View): NumberPicker? = v as? NumberPicker ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(d.window!!.decorView)!!.value = index
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun directBuyWithPickedAddressCouponAndPayType() {
        login()
        // Two addresses; the first one added is shown by default.
        address("张三")
        address("李四")
        call(api(Api::class.java).getBonus("newuser"))
        val a = openOrder { putExtra("goods", buy("3")) }
        assertTrue(text(a, R.id.tv_area).contains("张三"))
        // Pay row 1 is the channel whose name the created order reports at the end.
        row(a.findViewById(R.id.rv_pay), 1).performClick()
        pickCoupon(a, 1)
        // 128 − 10 = 118: with this channel only the coupon lowers the price.
        assertEquals("满99减10 -￥10.0 ￥118.0", "${text(a, R.id.tv_bonus)} ${text(a, R.id.tv_save_bonus)} ${text(a, R.id.tv_final_price)}")

        // With addresses saved, the area opens the address manager for a result; clearing the
        // started list keeps started() from taking this screen for the result screen.
        tap(a, R.id.cl_area)
        val pick = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).clearNextStartedActivities()
        assertEquals(AddressManageActivity::class.java.name, pick.intent.component!!.className)
        val m = Robolectric.buildActivity(AddressManageActivity::class.java, pick.intent).setup().get()
        val rv = m.findViewById<RecyclerView>(R.id.rv_address)
        waitFor("addresses") { rv.adapter?.itemCount == 2 }
        // Clicking the second address sets the manager's result, which receiveResult hands back to
        // the order screen.
        row(rv, 1).performClick()
        shadowOf(a).receiveResult(pick.intent, shadowOf(m).resultCode, shadowOf(m).resultIntent)
        assertTrue(text(a, R.id.tv_phone).startsWith("李四"))

        tap(a, R.id.tv_commit)
        val next = started(a)
        assertEquals(OrderResultActivity::class.java.name, next.component!!.className)
        // The order is read back from the server by the sn in the parcelled order.
        val o = call(api(Order::class.java).getOrderDetail(next.getParcelableExtra<CreateOrderEntity>("order")!!.order_sn))!!
        assertEquals("支付宝 118.00 10.0 李四", "${o.pay_name} ${o.order_amount} ${o.bonus} ${o.consignee}")
    }

    @Test
    fun resultCodSuccessOnlinePayFailsThenPays() {
        // A cash-on-delivery order needs no payment: success title, no pay button, and go home
        // opens the main screen.
        val cod = open(OrderResultActivity::class.java) { putExtra("order", order("cod")) }
        assertEquals("下单成功", text(cod, R.id.tv_main_title))
        assertEquals(View.GONE, cod.findViewById<View>(R.id.tv_pay).visibility)
        tap(cod, R.id.tv_go_home)
        assertEquals(MainActivity::class.java.name, started(cod).component!!.className)

        val made = order("alipay")
        val r = open(OrderResultActivity::class.java) { putExtra("order", made) }
        // An online order's title shows its amount, 128.00.
        assertEquals("￥128.00", text(r, R.id.tv_main_title))
        tap(r, R.id.tv_pay)
        // With PayTask's test status as the other tests leave it, payment fails and the pay button
        // offers a retry.
        waitFor("pay failed") { text(r, R.id.tv_main_title) == "支付失败" }
        assertEquals("点击重新支付 支付已取消", text(r, R.id.tv_pay) + " " + ShadowToast.getTextOfLatestToast())
        // Another status makes the next payment succeed; finally restores the former status even
        // if the wait fails.
        PayTask.setResultStatusForTest("9000")
        try {
            tap(r, R.id.tv_pay)
            waitFor("paid") { text(r, R.id.tv_main_title) == "支付成功" }
        } finally {
            PayTask.setResultStatusForTest("6001")
        }
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.ll_success).visibility)
        // After success, go order opens the detail of this order and closes the result screen.
        tap(r, R.id.tv_go_order)
        val detail = started(r)
        assertEquals(OrderDetailActivity::class.java.name + " " + made.order_sn, detail.component!!.className + " " + detail.getStringExtra("id"))
        assertTrue(r.isFinishing)
    }

    @Test
    fun myOrdersTabsPagesAndLinks() {
        login()
        // Four online orders, then one cash-on-delivery order that is shipped.
        repeat(4) { order("alipay") }
        val shipped = order("cod").order_sn
        server.ship(shipped)
        val a = open(MyOrderListActivity::class.java) {}
        fun list(tab: Int) = a.supportFragmentManager.fragments.first { it.arguments?.getInt("index") == tab }.view!!.findViewById<RecyclerView>(R.id.rv_order)
        val all = list(0)
        waitFor("first page") { all.adapter?.itemCount == 4 }
        val first = row(all, 0)
        // The newest order, the shipped one, comes first: 128.00 plus 15.00 shipping gives 143.00.
        assertTrue(texts(first).containsAll(listOf("单号：$shipped", "待收货", "订单金额：￥143.00", "安吉白茶", "x1")))
        row(first.findViewById(R.id.rv_goods), 0).performClick()
        assertEquals(GoodsDetailActivity::class.java.name + " 3", started(a).let { it.component!!.className + " " + it.getStringExtra("id") })
        first.performClick()
        assertEquals(OrderDetailActivity::class.java.name, started(a).component!!.className)
        first.findViewById<View>(R.id.tv_wuliu).performClick()
        assertEquals(LogisticsActivity::class.java.name + " " + shipped, started(a).let { it.component!!.className + " " + it.getStringExtra("order_sn") })
        // Laid out 300 px tall and scrolled far down, the list reaches its end, and the fifth
        // order loads.
        all.layout(0, 0, 480, 300)
        all.scrollBy(0, 10000)
        waitFor("second page") { all.adapter?.itemCount == 5 }
        // Row 4 is an unshipped online order, so it hides the logistics button.
        assertEquals(View.GONE, row(all, 4).findViewById<View>(R.id.tv_wuliu).visibility)

        ((a.findViewById<ViewGroup>(R.id.tab).getChildAt(0)) as ViewGroup).getChildAt(3).performClick()
        idle()
        val receiving = list(3)
        waitFor("待收货 tab") { receiving.adapter?.itemCount == 1 }
    }

    @Test
    fun goodsWithoutPicturesStillListInMyOrdersAndTheDetail() {
        // A separate server whose third goods entry has no gallery; it is stopped at the end of
        // the test.
        val shop = shopWith { getAsJsonArray("goods")[2].asJsonObject.remove("gallery") }
        login(shop)
        val sn = order("cod").order_sn
        val list = open(MyOrderListActivity::class.java) {}.supportFragmentManager.fragments
            .first { it.arguments?.getInt("index") == 0 }.view!!.findViewById<RecyclerView>(R.id.rv_order)
        waitFor("the order") { list.adapter?.itemCount == 1 }
        assertTrue(texts(row(list, 0)).containsAll(listOf("单号：$sn", "安吉白茶")))
        val detail = open(OrderDetailActivity::class.java) { putExtra("id", sn) }
        waitFor("detail") { text(detail, R.id.tv_order_sn) == sn }
        assertTrue(texts(row(detail.findViewById(R.id.rv_goods), 0)).contains("安吉白茶"))
        shop.stop()
    }

    @Test
    fun orderDetailFieldsSumsPayAndService() {
        val sn = order("wxpay").order_sn
        val a = open(OrderDetailActivity::class.java) { putExtra("id", sn) }
        waitFor("detail") { text(a, R.id.tv_order_sn) == sn }
        // This channel ships free and takes 5 off: 128 + 0 − 5 = 123.
        assertEquals(listOf("订单待付款", "王五", "共1件商品", "￥128.00", "+￥0.00", "-￥5.0", "￥123.00", "微信支付"),
            listOf(R.id.tv_state, R.id.tv_user_name, R.id.tv_goods_count, R.id.tv_total_price, R.id.tv_travel_price, R.id.tv_save, R.id.tv_final_price, R.id.tv_pay_way).map { text(a, it) })
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_pay).visibility)
        tap(a, R.id.tv_pay)
        // Without the WeChat client installed, paying only shows a toast.
        waitFor("WeChat answer") { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" }
        tap(a, R.id.tv_service)
        assertEquals(ChatActivity::class.java.name, started(a).component!!.className)

        // Once the order is marked paid, a fresh detail shows the next state and hides the pay
        // button as INVISIBLE, not GONE.
        server.markPaid(sn)
        val paid = open(OrderDetailActivity::class.java) { putExtra("id", sn) }
        waitFor("paid detail") { text(paid, R.id.tv_state) == "订单待发货" }
        assertEquals(View.INVISIBLE, paid.findViewById<View>(R.id.tv_pay).visibility)
    }

    @Test
    fun logisticsOfAShippedOrder() {
        val sn = order("cod").order_sn
        server.ship(sn)
        val a = open(LogisticsActivity::class.java) { putExtra("order_sn", sn) }
        waitFor("logistics") { text(a, R.id.tv_name).startsWith("顺丰速运 SF") }
        val rv = a.findViewById<RecyclerView>(R.id.rv_logistic)
        // Two trace entries: the shipment first, then the submission.
        assertEquals(2, rv.adapter!!.itemCount)
        assertTrue(texts(row(rv, 0)).any { it.startsWith("包裹已发出，运单号 SF") })
        assertTrue(texts(row(rv, 1)).contains("订单已提交，等待发货"))
    }

    @Test
    fun calcPriceFollowsPayTypeShippingAndCouponAndTheServerAgrees() {
        login()
        address("赵六")
        call(api(Api::class.java).getBonus("newuser"))
        // Adding to the cart and passing the joined rec ids as ids makes this a cart checkout
        // rather than a direct buy.
        call(api(Goods::class.java).addCart("3", 1, 1, ""))
        val ids = call(api(Goods::class.java).getCartData())!!.rec_ids_array.joinToString(",")
        val a = openOrder { putExtra("ids", ids) }
        // cash on delivery ships free only from 199
        assertEquals(listOf("￥128.0", "+￥15.0", "-￥0.0", "￥143.0", "优惠金额:¥0.0"), prices(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_bonus_tip).visibility)
        // Pay row 2 drops shipping and takes 5 off: 128 + 0 − 5 = 123.
        row(a.findViewById(R.id.rv_pay), 2).performClick()
        assertEquals(listOf("￥128.0", "+￥0.0", "-￥5.0", "￥123.0", "优惠金额:¥5.0"), prices(a))
        pickCoupon(a, 1)
        // The first coupon takes 10 more: 123 − 10 = 113, saving 15 in all.
        assertEquals(listOf("￥128.0", "+￥0.0", "-￥5.0", "￥113.0", "优惠金额:¥15.0"), prices(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_bonus_tip).visibility)
        // Index 0 clears the coupon, and the final price returns to 123.
        pickCoupon(a, 0)
        assertEquals("请选择优惠券 ￥123.0", text(a, R.id.tv_bonus) + " " + text(a, R.id.tv_final_price))
        pickCoupon(a, 1)

        tap(a, R.id.tv_commit)
        val made = started(a).getParcelableExtra<CreateOrderEntity>("order")!!
        // The server agrees on 113.00, and the checkout empties the cart.
        assertEquals("113.00", made.order_amount)
        assertTrue(call(api(Goods::class.java).getCartData())!!.carts_list.isEmpty())
    }

    @Test
    fun submitWithoutAddressIsRefusedUntilOneIsEntered() {
        // No address yet: the placeholder shows, and commit only toasts and starts nothing.
        val a = openOrder { putExtra("goods", buy("3")) }
        assertEquals("填写收货地址", text(a, R.id.tv_area))
        tap(a, R.id.tv_commit)
        assertEquals("请先填写收货地址", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).peekNextStartedActivity())

        // Without saved addresses, the area opens the address editor with no address extra.
        tap(a, R.id.cl_area)
        val edit = shadowOf(a).nextStartedActivityForResult
        assertEquals(AddressActivity::class.java.name, edit.intent.component!!.className)
        assertNull(edit.intent.extras?.get("address"))
        // The result carries a newly added address; clearing the started list leaves started()
        // only the result screen to find.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, Intent().putExtra("address", address("钱七")))
        shadowOf(a).clearNextStartedActivities()
        assertTrue(text(a, R.id.tv_area).startsWith("钱七 路"))
        tap(a, R.id.tv_commit)
        assertEquals(OrderResultActivity::class.java.name, started(a).component!!.className)
    }

    @Test
    fun onlineChannelsAnswerUnpaidAndUnionPaySuccessClosesTheDetail() {
        // With UPPayAssistEx's test result as the other tests leave it, payment fails.
        val union = open(OrderResultActivity::class.java) { putExtra("order", order("gateway")) }
        tap(union, R.id.tv_pay)
        waitFor("UnionPay answer") { text(union, R.id.tv_main_title) == "支付失败" }
        val wx = open(OrderResultActivity::class.java) { putExtra("order", order("wxpay")) }
        tap(wx, R.id.tv_pay)
        waitFor("WeChat answer") { text(wx, R.id.tv_main_title) == "支付失败" }
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())

        val d = open(OrderDetailActivity::class.java) { putExtra("id", order("gateway").order_sn) }
        waitFor("detail") { d.findViewById<View>(R.id.tv_pay).visibility == View.VISIBLE }
        // On the detail screen a successful result finishes the screen with a success toast;
        // finally restores the former result.
        UPPayAssistEx.setPayResultForTest("success")
        try {
            tap(d, R.id.tv_pay)
            waitFor("paid") { d.isFinishing }
        } finally {
            UPPayAssistEx.setPayResultForTest("cancel")
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast())
    }
}
