/*
 * Exercises the cart screen and the main screen's cart tab against the shop server, seeding the
 * cart through the same Retrofit services the app uses. Each test adds goods with blocking calls,
 * opens the screen, taps rows or the bottom bar, and waits for each server answer. It then reads
 * the total, the order button's state, the cached cart count and the server's own cart.
 */
package com.solvotra.tea

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.solvotra.tea.ui.MainActivity
import com.solvotra.tea.ui.cart.CartActivity
import com.solvotra.tea.ui.cart.CartFragment
import com.solvotra.tea.ui.order.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class CartTest : GoodsCartRun() {
    /**
     * Blocks until the server answers; id is the goods, n the quantity and spec an optional spec
     * id, with 0 passed as is.
     */
    private fun add(id: String, n: Int, spec: String = "") =
        call { RetrofitHelper.createService(it, Goods::class.java).addCart(id, 0, n, spec) }

    /**
     * Reads the cart back from the server, so checks cover stored state and not only the screen.
     */
    private fun cart() = call { RetrofitHelper.createService(it, Goods::class.java).getCartData() }.data!!

    private fun row(rv: RecyclerView, i: Int): View {
        // Measures and lays out the list in a 320 by 2000 area so the holder for position i
        // exists; the !! fails the test if that row is still outside it.
        rv.measure(0, 0); rv.layout(0, 0, 320, 2000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /** Taps [v] on a cart row or bar and waits for the server's answer (the loading dialog gone). */
    private fun tapCart(a: CartActivity, v: View) {
        val f = a.supportFragmentManager.findFragmentById(R.id.fl_content) as CartFragment
        tap(v)
        // A null loadingDialog is the sign the request finished; reading totals before that would
        // see old values.
        waitFor("answer") { f.loadingDialog == null }
    }

    private fun openCart(rows: Int): CartActivity {
        val a = Robolectric.buildActivity(CartActivity::class.java).setup().get()
        // The list fills only after the cart request returns, so this waits on its row count.
        waitFor("cart") { a.findViewById<RecyclerView>(R.id.rv_carts).adapter?.itemCount == rows }
        return a
    }

    @Test
    fun cartChecksCountsDeletesAndOrders() {
        add("3", 1)
        add("2", 2)
        val a = openCart(2)
        val rv = a.findViewById<RecyclerView>(R.id.rv_carts)
        val total = { a.findViewById<TextView>(R.id.tv_amount).text.toString() }
        val order = a.findViewById<View>(R.id.tv_order)
        // Row 0 is goods 3 at 128.00 and row 1 is two of goods 2 at 98.00, which is 196.00, so
        // both together give 324.00.
        assertEquals("总计：￥324.00", total())
        // The bottom check toggles every row: off gives 0.00 and disables ordering, on again
        // restores the full total.
        tapCart(a, a.findViewById(R.id.tv_check))
        assertEquals("总计：￥0.00", total())
        assertEquals(false, order.isEnabled)
        tapCart(a, a.findViewById(R.id.tv_check))
        assertEquals("总计：￥324.00", total())
        tapCart(a, row(rv, 1).findViewById(R.id.iv_check))
        assertEquals("总计：￥128.00", total())
        tapCart(a, row(rv, 0).findViewById(R.id.iv_add))
        assertEquals("总计：￥256.00", total())
        // Two subtracts from a count of 2 show the count stops at 1: the total goes back to
        // 128.00, not 0.00, and the server also holds 1.
        tapCart(a, row(rv, 0).findViewById(R.id.iv_sub))
        tapCart(a, row(rv, 0).findViewById(R.id.iv_sub))
        assertEquals("总计：￥128.00", total())
        assertEquals("1", row(rv, 0).findViewById<TextView>(R.id.tv_count).text.toString())
        assertEquals("1", cart().carts_list[0].goods_number)

        // Only row 0 is checked, so the order screen gets just its rec_id in the ids extra.
        tap(order)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(OrderActivity::class.java.name, next.component!!.className)
        assertEquals(cart().carts_list[0].rec_id, next.getStringExtra("ids"))

        tapCart(a, row(rv, 1).findViewById(R.id.iv_del))
        assertEquals(1, rv.adapter!!.itemCount)
        // After one delete the cached cart count already matches the single remaining row.
        assertEquals(1, TeaCacheManage.getInstance(a).cartCount)
        tapCart(a, row(rv, 0).findViewById(R.id.iv_del))
        // An empty cart swaps in the empty message and a recommended goods list, which fills from
        // a separate request.
        waitFor("recommended") { a.findViewById<RecyclerView>(R.id.rv_goods).adapter?.itemCount ?: 0 > 0 }
        assertTrue(screenTexts(a).containsAll(listOf("购物车还是空的", "西湖龙井 明前特级")))
        assertEquals(0, TeaCacheManage.getInstance(a).cartCount)
        tap(a.findViewById(R.id.tv_goBuy))
        assertEquals(0, shadowOf(a).nextStartedActivity.getIntExtra("index", -1))
    }

    @Test
    fun cartTabRefreshesOnPullAndKeepsTheBadge() {
        // Spec 402 is the 罐装400g option that the tab's row must show.
        add("4", 1, "402")
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = a.findViewById<TabLayout>(R.id.tab_home)
        val badge = tabs.getTabAt(3)!!.customView!!.findViewById<TextView>(R.id.tv_count)
        waitFor("badge 1") { badge.visibility == View.VISIBLE && badge.text.toString() == "1" }
        tabs.getTabAt(3)!!.select()
        waitFor("tab") { a.findViewById<RecyclerView>(R.id.rv_carts)?.adapter?.itemCount == 1 }
        assertTrue(screenTexts(a).containsAll(listOf("正山小种", "罐装400g", "￥228.00")))
        add("5", 1)
        val srl = a.findViewById<View>(R.id.srl_pull)
        val t = android.os.SystemClock.uptimeMillis()
        // A down at y 100 and an up at y 400 fifty ms later is the drag that makes the pull layout
        // refresh.
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 100f, 0))
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 400f, 0))
        waitFor("refresh") { a.findViewById<RecyclerView>(R.id.rv_carts).adapter?.itemCount == 2 }
        waitFor("badge 2") { badge.text.toString() == "2" }
    }

    @Test
    fun rowsAfterADeleteStillChangeTheirOwnCount() {
        add("3", 1)
        add("7", 1)
        val a = openCart(2)
        val rv = a.findViewById<RecyclerView>(R.id.rv_carts)
        val total = { a.findViewById<TextView>(R.id.tv_amount).text.toString() }
        // The row left after deleting row 0 costs 198.00. Its add doubles that to 396.00, so its
        // buttons act on its own line and not on the deleted one's.
        tapCart(a, row(rv, 0).findViewById(R.id.iv_del))
        assertEquals("总计：￥198.00", total())
        tapCart(a, row(rv, 0).findViewById(R.id.iv_add))
        assertEquals("总计：￥396.00", total())
        assertEquals("2", row(rv, 0).findViewById<TextView>(R.id.tv_count).text.toString())
        tapCart(a, row(rv, 0).findViewById(R.id.iv_check))
        assertEquals("总计：￥0.00", total())
        assertEquals(false, a.findViewById<View>(R.id.tv_order).isEnabled)
    }
}
