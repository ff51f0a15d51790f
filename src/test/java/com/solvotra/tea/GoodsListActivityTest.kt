/*
 * Opens the goods list screen against shop servers built by shopWith, and each test stops its own
 * shop at the end. The first test walks the tab strip made from the categories, with 全部 in front.
 * It checks the two-column grids and their name badges, paging, an empty category, and a page
 * whose view was dropped and rebuilt. The second test gives the shop no categories and checks that
 * the screen still opens, with no tabs and no errors reaching RxJava's global handler.
 */
package com.solvotra.tea

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.*
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.*
import android.widget.ProgressBar
import android.widget.TextView
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.*
import com.solvotra.tea.ui.goods.*
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

class GoodsListActivityTest : ShopRun() {
    @Test
    fun tabsGridBadgesPagingAndEmptyPage() {
        // a shop with one category more, 花茶, that has no goods
        val shop = shopWith { getAsJsonArray("categories").add(Gson().fromJson("{link_url:'9',cat_name:'花茶',pic:''}", JsonObject::class.java)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), GoodsListActivity::class.java).putExtra("link_url", "1")
        val activity = Robolectric.buildActivity(GoodsListActivity::class.java, intent).setup().get()
        val tabs = activity.findViewById<SlidingTabLayout>(R.id.tab)
        fun title() = activity.findViewById<TextView>(R.id.tv_titleBar_title).text.toString()
        waitFor("tabs") { texts(tabs).size == 6 }
        assertEquals(listOf("全部", "绿茶", "红茶", "乌龙茶", "白茶", "花茶"), texts(tabs))
        // Starting from link_url 1 selects index 1, right after 全部.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.vp_content).currentItem)
        assertEquals("绿茶", title())
        fun page(cat: String) = activity.supportFragmentManager.fragments.first { it.arguments?.getString("id") == cat }.view!!
        fun grid(cat: String) = page(cat).findViewById<RecyclerView>(R.id.rv_goods)
        waitFor("green teas") { grid("1").childCount == 3 }
        assertEquals(2, (grid("1").layoutManager as GridLayoutManager).spanCount)
        // one badge before the name: pro first (goods 1 is also hot), then new; none without a flag
        assertTrue(texts(grid("1")).containsAll(listOf("- 西湖龙井 明前特级", "- 洞庭碧螺春", "安吉白茶")))
        // For rows 0 to 2, the single image span at the start of the name is turned into the
        // drawable resource it came from; a plain name gives null.
        val badges = (0..2).map { (row(grid("1"), it).findViewById<TextView>(R.id.tv_name).text as? Spanned)
                ?.getSpans(0, 1, ImageSpan::class.java)?.single()?.drawable?.let { d -> shadowOf(d).createdFromResId } }
        assertEquals(listOf(R.drawable.iv_pro, R.drawable.iv_new, null), badges)
        row(grid("1"), 2).performClick()
        assertOpened(activity, GoodsDetailActivity::class.java, "id", "3")

        // 全部 has id 0; it shows four goods, and pulling up adds a second page of four.
        waitFor("all goods") { grid("0").adapter!!.itemCount == 4 }
        pullUp(grid("0"))
        waitFor("page 2") { grid("0").adapter!!.itemCount == 8 }
        (tabs.getChildAt(0) as ViewGroup).getChildAt(5).performClick()
        assertEquals("花茶", title())
        waitFor("empty page") { page("9").findViewById<View>(R.id.layout_empty).visibility == View.VISIBLE }
        // a move that settles drops the views of pages off its sides; back on 绿茶, its new view
        // gets its own loading layout
        activity.findViewById<ViewPager>(R.id.vp_content).setCurrentItem(4, false)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        waitFor("green teas again") { grid("1").adapter!!.itemCount == 3 }
        val frame = grid("1").parent.parent as ViewGroup
        assertTrue((0 until frame.childCount).any { frame.getChildAt(it) is ProgressBar })
        shop.stop()
    }

    @Test
    fun aShopWithoutCategoriesOpensWithNoTabs() {
        val crashes = ArrayList<Throwable>()
        // Errors RxJava cannot deliver land here; an empty list afterwards means none happened
        // while loading.
        RxJavaPlugins.setErrorHandler { crashes += it }
        val shop = shopWith { add("categories", JsonArray()) }
        val activity = Robolectric.buildActivity(GoodsListActivity::class.java).setup().get()
        // The content pager turning visible marks the category answer as handled.
        waitFor("the answer") { activity.findViewById<View>(R.id.vp_content).visibility == View.VISIBLE }
        assertEquals(listOf<String>(), texts(activity.findViewById(R.id.tab)))
        assertEquals(listOf<Throwable>(), crashes)
        shop.stop()
    }
}
