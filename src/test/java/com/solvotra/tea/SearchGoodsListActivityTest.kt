/*
 * Searches the goods list for "香" against the shop server that ShopRun points the app at, runs the
 * main looper until a first page of 4 items is laid out in a 2-span grid, checks the shown texts,
 * taps row 0 expecting goods detail with id "1", then pulls up until 7 items are held.
 */
package com.solvotra.tea

import android.content.Intent
import android.support.v7.widget.*
import com.solvotra.tea.ui.goods.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*

class SearchGoodsListActivityTest : ShopRun() {
    @Test
    fun pagedResultsOfTheQuery() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SearchGoodsListActivity::class.java).putExtra("searchKey", "香")
        val activity = Robolectric.buildActivity(SearchGoodsListActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_goods)
        waitFor("first page") { grid.adapter!!.itemCount == 4 && grid.childCount > 0 }
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)
        assertTrue(texts(grid).containsAll(listOf("- 西湖龙井 明前特级", "138.00", "326", "- 洞庭碧螺春", "- 正山小种")))
        row(grid, 0).performClick()
        assertOpened(activity, GoodsDetailActivity::class.java, "id", "1")
        pullUp(grid)
        waitFor("second page") { grid.adapter!!.itemCount == 7 }
    }
}
