/*
 * Walks one launch of the main screen from start to finish. A user is logged in and given one cart
 * line through the app's own service calls. The screen is then checked for the exit toast, the
 * agreement notice and its two links, tab switching, the cart badge, the cached user, the loaded
 * regions and the index extra of new intents. Two back presses finish it, and a second launch
 * after the cache singleton is cleared shows that no newer notice dialog appears.
 */
package com.solvotra.tea

import android.app.AlertDialog
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.http.*
import com.solvotra.tea.http.api.*
import com.solvotra.tea.manage.DiquDataManage
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.article.ArticleFragment
import com.solvotra.tea.ui.home.*
import com.solvotra.tea.ui.me.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.shadows.*

class MainActivityTest : ShopRun() {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The field is reached by name through reflection, so renaming it makes this line throw
        // NoSuchFieldException.
        DiquDataManage::class.java.getDeclaredField("areas").apply { isAccessible = true }.set(DiquDataManage.getInstance(), null)
        // a logged-in user with one cart line, through the calls the app makes
        val phone = "13911110001"
        // The SMS step comes first because the login takes the code the stub server recorded for
        // this phone; blockingFirst makes each call finish before the next starts.
        RetrofitHelper.createService(app, Common::class.java).sendSms(phone, 4).blockingFirst()
        RetrofitHelper.createService(app, User::class.java).fastLogin(phone, server.lastSmsCode(phone)).blockingFirst()
        // One unit of goods 2 in the cart; the badge check below expects exactly 1.
        RetrofitHelper.createService(app, Goods::class.java).addCart("2", 0, 1, "").blockingFirst()

        val controller = launchMain()
        val activity = controller.get()
        // A single back press only shows the exit toast and leaves the activity running.
        activity.onBackPressed()
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        val notice = ShadowAlertDialog.getLatestAlertDialog()
        val content = notice.findViewById<TextView>(R.id.tv_content)
        val text = content.text as Spanned
        for ((title, page) in listOf("用户协议" to UserAgreenActivity::class.java, "隐私政策" to UserPrivetActivity::class.java)) {
            // The span is looked up at the first character of the title; single() fails unless
            // exactly one ClickableSpan covers it.
            val at = text.indexOf(title)
            text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(content)
            assertOpened(activity, page)
        }
        // The restart at the end relies on this acceptance to show no second notice.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitFor("home data") { screenTexts(activity).contains("西湖龙井 明前特级") }
        assertEquals(listOf("首页", "类目", "茶文", "购物车", "我的"),
                (0 until 5).map { tab(activity, it).findViewById<TextView>(R.id.tab_content_text).text.toString() })
        // Lists the classes of base fragments that are not hidden, so each switch below expects
        // exactly one visible page.
        fun shown() = activity.supportFragmentManager.fragments.filter { it is TeaBaseFragment && !it.isHidden }.map { it.javaClass }
        // The custom view's parent is the tab view that takes the click.
        tap(tab(activity, 1).parent as View)
        assertEquals(listOf(CategoryFragment::class.java), shown())
        tap(tab(activity, 0).parent as View)
        assertEquals(listOf(HomeFragment::class.java), shown())

        // device data gives the cart count, user info the cached user
        val badge = tab(activity, 3).findViewById<TextView>(R.id.tv_count)
        waitFor("cart badge") { badge.visibility == View.VISIBLE }
        assertEquals("1", badge.text.toString())
        waitFor("user info") { TeaCacheManage.getInstance(app).userInfo?.info?.user_name == phone }
        // Sets the count to 3 directly; idle runs queued main-looper work before the badge is
        // read.
        TeaNav.updateCartNum(activity, 3)
        idle()
        assertEquals("3", badge.text.toString())

        waitFor("regions") { DiquDataManage.getInstance().isLoadSuccess }
        val regions = DiquDataManage.getInstance()
        // provinces and cities are parallel lists, so the province's index picks its city list; a
        // missing province gives -1 and the lookup throws.
        assertTrue(regions.cities[regions.provinces.indexOfFirst { it.region_name == "浙江省" }].any { it.region_name == "杭州市" })

        // Index 2 must leave only the article fragment shown, and index 0 brings back the home
        // fragment.
        controller.newIntent(Intent().putExtra("index", 2))
        idle()
        assertEquals(listOf(ArticleFragment::class.java), shown())
        controller.newIntent(Intent().putExtra("index", 0))
        idle()
        assertEquals(listOf(HomeFragment::class.java), shown())

        // Two presses in a row finish the activity, unlike the single press at the start.
        activity.onBackPressed()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        // the agreement survives a restart: no notice on the next launch
        TeaCacheManage::class.java.getDeclaredField("ins").apply { isAccessible = true }.set(null, null)
        val restarted = launchMain()
        // assertSame holds only if no alert dialog newer than the first notice was shown.
        assertSame(notice, ShadowAlertDialog.getLatestAlertDialog())
        // closed, so that its requests still in flight end with it and do not answer into the next test
        restarted.pause().stop().destroy()
    }
}
