/*
 * Checks where the home tab of the main screen leads once its data is on screen. Each tap goes
 * through the shared tap step, which runs the main looper. Each is followed by assertOpened, which
 * takes the started intent off the activity's shadow and compares its screen and one string extra.
 * The topic more link is checked by the selected main tab instead, and the login cache is set
 * midway so that the coupon banner can open its page.
 */
package com.solvotra.tea

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.article.ArticleDetailActivity
import com.solvotra.tea.ui.goods.*
import com.solvotra.tea.ui.home.*
import com.solvotra.tea.ui.me.*
import com.youth.banner.Banner
import org.junit.Assert.*
import org.junit.Test

class HomeFragmentTest : ShopRun() {
    @Test
    fun sectionsAndLinksNavigate() {
        val activity = launchMain().get()
        waitFor("home data") { screenTexts(activity).contains("如何储存茶叶") }
        // Found by type among the activity's fragments; view!! throws unless that fragment has
        // created its view.
        val home = activity.supportFragmentManager.fragments.first { it is HomeFragment }.view!!
        assertTrue(texts(home).containsAll(listOf("全部", "明前嫩芽，豆香清雅", "龙井的冲泡方法", "销量：326")))
        // This local row takes a list id in place of a RecyclerView, so each lookup below reads as
        // list id and zero-based position.
        fun row(id: Int, pos: Int) = row(home.findViewById<RecyclerView>(id), pos)

        // banner: goods (type 1), coupons (type 6, login first), about page (type 5)
        val banner = home.findViewById<Banner>(R.id.banner).getChildAt(0) as ViewPager
        tap(banner.getChildAt(0))
        assertOpened(activity, GoodsDetailActivity::class.java, "id", "1")
        tap(banner.getChildAt(1))
        // Without a cached login the coupon banner leads to LoginActivity, so the same page is
        // tapped again after setLogin.
        assertOpened(activity, LoginActivity::class.java)
        TeaCacheManage.getInstance(activity).setLogin()
        tap(banner.getChildAt(1))
        assertOpened(activity, GetBonusActivity::class.java, "name", "newuser")
        banner.currentItem = 2
        tap(banner.getChildAt(banner.childCount - 1))
        assertOpened(activity, AboutActivity::class.java, "id", "1")

        tap(home.findViewById(R.id.iv_ad))
        assertOpened(activity, GoodsListActivity::class.java, "link_url", "2")
        tap(row(R.id.rv_category, 1))
        assertOpened(activity, GoodsListActivity::class.java, "link_url", "1")
        tap(row(R.id.rv_recommend, 1))
        assertOpened(activity, GoodsDetailActivity::class.java, "id", "2")
        tap(row(R.id.rv_topic, 2))
        assertOpened(activity, ArticleDetailActivity::class.java, "id", "3")
        // Like recommend row 1 opening id 2 and topic row 2 opening id 3 above, goods position 7
        // opens id 8 with this data.
        tap(row(R.id.rv_goods, 7))
        assertOpened(activity, GoodsDetailActivity::class.java, "id", "8")
        // Both more links are expected to open the same list screen with link_url 0.
        for (more in listOf(R.id.tv_recommend_more, R.id.tv_goods_more)) {
            tap(home.findViewById(more))
            assertOpened(activity, GoodsListActivity::class.java, "link_url", "0")
        }
        // Topic more starts no screen; it switches the main TabLayout to index 2.
        tap(home.findViewById(R.id.tv_topic_more))
        assertEquals(2, activity.findViewById<TabLayout>(R.id.tab_home).selectedTabPosition)
        // links of a screen without a context (a detached fragment's) open nothing
        TeaNav.navTo(null, 1, "1")
        TeaNav.navTo(null, 2, "0")
        TeaNav.showHome(null)
    }
}
