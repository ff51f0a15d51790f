/*
 * Drives the main screen's article tab against the shop server: the two category tabs, their paged
 * lists, and a row opening an article. It then checks the article screen's WebView: the URL it
 * loads, links it takes over, the login round trip a page can ask for, and the JavaScript bridge
 * opening a goods page.
 */
package com.solvotra.tea

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import com.flyco.tablayout.SlidingTabLayout
import com.solvotra.tea.ui.article.*
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.me.LoginActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ArticleTest : ShopRun() {
    @Test
    fun pagedTabsAndArticlePage() {
        val activity = launchMain().get()
        // Tab 2's view sits inside the clickable tab item, so the tap goes to its parent.
        tap(tab(activity, 2).parent as View)
        val fragment = activity.supportFragmentManager.fragments.first { it is ArticleFragment }
        waitFor("article tabs") { texts(fragment.view!!.findViewById<SlidingTabLayout>(R.id.tab)) == listOf("茶知识", "茶生活") }
        // Each child list fragment carries its category in the "id" argument, so lookups do not
        // depend on fragment order.
        fun list(cat: String) = fragment.childFragmentManager.fragments
                .first { it.arguments?.getString("id") == cat }.view!!.findViewById<RecyclerView>(R.id.rv_article)
        waitFor("both lists") { list("1").adapter!!.itemCount == 4 && list("2").adapter!!.itemCount == 2 }
        assertTrue(texts(list("2")).containsAll(listOf("茶点搭配指南", "#茶生活")))
        // Category 1 starts with four rows; pulling up fetches page two, which adds the fifth.
        pullUp(list("1"))
        waitFor("page 2") { list("1").adapter!!.itemCount == 5 }
        list("1").scrollToPosition(4)
        waitFor("last row") { list("1").findViewHolderForAdapterPosition(4) != null }
        row(list("1"), 4).performClick()
        val intent = assertOpened(activity, ArticleDetailActivity::class.java, "id", "5")

        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, intent).setup().get()
        val view = detail.findViewById<WebView>(R.id.web)
        val web = shadowOf(view)
        val page = server.baseUrl() + "news/page/5"
        waitFor("article page") { web.lastLoadedUrl?.startsWith(page) == true }
        // True means the client handled the link itself, by loading it in the same WebView.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(view, server.baseUrl() + "news/page/2"))
        assertEquals(server.baseUrl() + "news/page/2", web.lastLoadedUrl)
        // a page asking for login: login for result, the article again once it is OK
        web.webViewClient.shouldOverrideUrlLoading(view, "$page?goLogin=1")
        val login = shadowOf(detail).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        shadowOf(detail).receiveResult(login.intent, Activity.RESULT_OK, null)
        waitFor("reload") { web.lastLoadedUrl?.startsWith(page) == true }

        (web.getJavascriptInterface("zt") as ArticleDetailActivity).clickOnTopic("6")
        assertOpened(detail, GoodsDetailActivity::class.java, "id", "6")
    }
}
