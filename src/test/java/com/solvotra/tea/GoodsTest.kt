/*
 * Tests the goods detail, comment and spec screens against the shop server. Tests that need a user
 * log in first through the services the app calls, open the detail screen and wait for its data.
 * They then tap buttons and check the results both on screen and on the server: favourites, cart
 * lines, the order started for buying, browsing history and a sale's countdown.
 */
package com.solvotra.tea

import android.content.Context
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import com.common.dxlib.network.HttpResult
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.tea.db.BrowserHistoryDb
import com.solvotra.tea.entity.BuyActionGoods
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.solvotra.tea.http.api.User
import com.solvotra.tea.ui.cart.CartActivity
import com.solvotra.tea.ui.goods.GoodsCommentActivity
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.order.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Base of the goods and cart tests: a call the app makes, a fresh login through those calls, the shown dialog, a tap. */
abstract class GoodsCartRun : ShopRun() {
    /**
     * Builds the request with the application context and blocks for its first emission; an error
     * from the observable is thrown into the test.
     */
    fun <T> call(f: (Context) -> io.reactivex.Observable<HttpResult<T>>): HttpResult<T> =
        f(RuntimeEnvironment.getApplication()).blockingFirst()

    /**
     * The server records the SMS code it sends for each phone, and fastLogin sends that code back;
     * code 200 means the login was accepted.
     */
    fun login(phone: String) {
        call { RetrofitHelper.createService(it, Common::class.java).sendSms(phone, 4) }
        val r = call { RetrofitHelper.createService(it, User::class.java).fastLogin(phone, server.lastSmsCode(phone)) }
        assertEquals(200, r.code)
    }

    /**
     * Fails the test if no fragment has this tag or it is not a DialogFragment.
     */
    fun dialog(a: FragmentActivity, tag: String) =
        (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!

    fun tap(v: View) {
        v.performClick()
        waitFor("tap") { true }
    }
}

class GoodsTest : GoodsCartRun() {
    /**
     * The activity loads goods asynchronously, and callers read a.data as soon as this returns.
     */
    private fun open(id: String): GoodsDetailActivity {
        val a = Robolectric.buildActivity(GoodsDetailActivity::class.java,
            android.content.Intent().putExtra("id", id)).setup().get()
        waitFor("detail $id") { a.data != null }
        return a
    }

    @Test
    fun detailShowsGoodsAndItsActionsWork() {
        login("13800007001")
        val a = open("1")
        assertEquals(3, a.findViewById<RecyclerView>(R.id.rv_detail).adapter!!.itemCount)
        val texts = screenTexts(a)
        assertTrue(texts.toString(), texts.containsAll(listOf("138.00", "- 西湖龙井 明前特级", "评价(5)", "茶友小林", "豆香很正，回甘明显")))
        // Opening the detail records goods 1 as the newest history row.
        assertEquals("1", BrowserHistoryDb.getInstance(a).history[0].goods_id)

        tap(a.findViewById(R.id.tv_params))
        assertTrue(dialog(a, "attr").isShowing)
        tap(a.findViewById(R.id.tv_goComment))
        assertEquals("1", shadowOf(a).nextStartedActivity.getStringExtra("id"))

        tap(a.findViewById(R.id.tv_fav))
        // The flag changes in the screen's data, and the server's collection list then starts with
        // goods 1.
        waitFor("fav") { a.data!!.goods_info.is_collection == 1 }
        val col = call { RetrofitHelper.createService(it, User::class.java).getGoodsCollectionData(1) }
        assertEquals("1", col.data!!.listData[0].goods_id)

        tap(a.findViewById(R.id.tv_add_cart))
        var d = dialog(a, "spec")
        // The second spec plus one tap on plus makes two of 礼盒500g. The badge counts cart lines,
        // so it reads 1.
        d.findViewById<RadioGroup>(R.id.rg_spec).getChildAt(1).performClick()
        tap(d.findViewById(R.id.tv_plus))
        tap(d.findViewById(R.id.tv_confirm))
        waitFor("cart badge") { a.findViewById<TextView>(R.id.tv_cart_count).text.toString() == "1" }
        assertEquals(listOf("礼盒500g", "2"), cart()[0].run { listOf(goods_spec_name, goods_number) })

        tap(a.findViewById(R.id.tv_goBuy))
        d = dialog(a, "spec")
        // Buying at once keeps the default quantity 1 and passes the goods as a parcelable to the
        // order screen.
        tap(d.findViewById(R.id.tv_confirm))
        val buy = shadowOf(a).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, buy.component!!.className)
        assertEquals(1, buy.getParcelableExtra<BuyActionGoods>("goods")!!.goods_number)

        tap(a.findViewById(R.id.tv_cart))
        assertEquals(CartActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        tap(a.findViewById(R.id.tv_service))
        assertEquals(ChatActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun commentsLoadMorePageByPage() {
        val a = Robolectric.buildActivity(GoodsCommentActivity::class.java,
            android.content.Intent().putExtra("id", "1")).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_article)
        // The first page holds four comments; scrolling to the end loads a fifth from page two.
        waitFor("page 1") { rv.adapter!!.itemCount == 4 }
        rv.scrollBy(0, 3000)
        waitFor("page 2") { rv.adapter!!.itemCount == 5 }
        rv.scrollBy(0, 3000)
        assertTrue(screenTexts(a).contains("物流很快"))
    }

    private fun cart() = call { RetrofitHelper.createService(it, Goods::class.java).getCartData() }.data!!.carts_list

    @Test
    fun specDialogKeepsQuantityAtLeastOneAndDefaultsTheSpec() {
        var a = open("2")
        tap(a.findViewById(R.id.tv_add_cart))
        var d = dialog(a, "spec")
        val n = d.findViewById<TextView>(R.id.tv_number)
        // Minus at 1 leaves 1; plus, plus, minus then gives 2.
        tap(d.findViewById(R.id.tv_minus))
        assertEquals("1", n.text.toString())
        tap(d.findViewById(R.id.tv_plus)); tap(d.findViewById(R.id.tv_plus)); tap(d.findViewById(R.id.tv_minus))
        assertEquals("2", n.text.toString())
        tap(d.findViewById(R.id.tv_confirm))
        waitFor("added") { a.loadingDialog == null && cart().size == 1 }
        assertEquals(listOf("洞庭碧螺春", "袋装125g", "2"), cart()[0].run { listOf(goods_name, goods_spec_name, goods_number) })
        // the main screen's 购物车 badge, once its device data has come, follows an add on the detail screen
        val badge = tab(launchMain().get(), 3).findViewById<TextView>(R.id.tv_count)
        waitFor("main badge") { badge.text.toString() == "1" }
        a = open("3")
        tap(a.findViewById(R.id.tv_spec)) // the 规格 row opens the spec dialog
        d = dialog(a, "spec")
        // Goods 3 has no specs, so the spec group is hidden and the line is stored with an empty
        // spec name.
        assertEquals(View.GONE, d.findViewById<View>(R.id.rg_spec).visibility)
        tap(d.findViewById(R.id.tv_confirm))
        waitFor("badge") { a.findViewById<TextView>(R.id.tv_cart_count).text.toString() == "2" }
        // The main screen's badge, fetched earlier, also reaches 2 without reopening that screen.
        assertEquals("2", badge.text.toString())
        assertEquals(listOf("安吉白茶", "", "1"), cart()[1].run { listOf(goods_name, goods_spec_name, goods_number) })
    }

    @Test
    fun headerFollowsPromotionBadgeAndComments() {
        var a = open("2")
        var t = screenTexts(a)
        assertTrue(t.toString(), t.containsAll(listOf("98.00", "- 洞庭碧螺春")) && t.any { it.startsWith("销售") })
        // Goods 2 has no running sale, so no countdown label shows and the sales figure does.
        assertTrue(t.none { it == "距结束 " })
        val name = a.findViewById<TextView>(R.id.tv_name).text as android.text.Spanned
        assertEquals(1, name.getSpans(0, 1, android.text.style.ImageSpan::class.java).size)
        a = open("3")
        // Goods 3 has no flag, so its name carries no badge.
        assertEquals("安吉白茶", a.findViewById<TextView>(R.id.tv_name).text.toString())
        a = open("5")
        t = screenTexts(a)
        assertTrue(t.toString(), t.none { it.startsWith("评价") })
        Thread.sleep(1000) // the sale began with the shop: a second on, less than its whole 2 days is left
        a = open("1")
        t = screenTexts(a)
        assertTrue(t.toString(), t.containsAll(listOf("138.00", "距结束 ")) && t.none { it.startsWith("销售") })
        // Day, hour, minute and second fields are summed to seconds. For example, 1 day 23:59:59
        // gives 86400+82800+3540+59 = 172799, the top of the allowed range.
        val left = listOf(R.id.tv_day to 86400, R.id.tv_hour to 3600, R.id.tv_min to 60, R.id.tv_second to 1)
            .sumOf { (id, s) -> a.findViewById<TextView>(id).text.toString().toInt() * s }
        assertTrue("$left", left in 1 until 172800)
    }

    @Test
    fun favouriteNeedsLoginThenTogglesOnTheServer() {
        var a = open("6")
        // Without login the server refuses the favourite; once the loading dialog closes, the flag
        // is still 0.
        tap(a.findViewById(R.id.tv_fav))
        waitFor("refused") { a.loadingDialog == null }
        assertEquals(0, a.data!!.goods_info.is_collection)
        login("13800007002")
        a = open("6")
        tap(a.findViewById(R.id.tv_fav))
        waitFor("on") { a.data!!.goods_info.is_collection == 1 }
        // A second tap removes it, and the server's collection list is then empty.
        tap(a.findViewById(R.id.tv_fav))
        waitFor("off") { a.data!!.goods_info.is_collection == 0 }
        val col = call { RetrofitHelper.createService(it, User::class.java).getGoodsCollectionData(1) }
        assertEquals(0, col.data!!.listData.size)
    }

    @Test
    fun historyKeepsOneRowPerGoodsNewestFirst() {
        // Opening 7, 8, then 7 again moves 7 back to the top without a second row for it.
        open("7"); open("8"); open("7")
        val ids = BrowserHistoryDb.getInstance(RuntimeEnvironment.getApplication()).history.map { it.goods_id }
        assertEquals(listOf("7", "8"), ids.take(2))
        assertEquals(1, ids.count { it == "7" })
    }

    @Test
    fun unknownGoodsShowsTheErrorAndIgnoresBuying() {
        val a = Robolectric.buildActivity(GoodsDetailActivity::class.java,
            android.content.Intent().putExtra("id", "999")).setup().get()
        waitFor("error") { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertEquals("404商品不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        // With no goods loaded, both buy buttons do nothing, so no spec dialog fragment exists.
        tap(a.findViewById(R.id.tv_add_cart))
        tap(a.findViewById(R.id.tv_goBuy))
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("spec"))
    }
}
