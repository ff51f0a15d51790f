/*
 * Tests the account pages of the Me area against the stub shop server: coupons, claiming coupon
 * sets, collections, browsing history, feedback, HTML pages and the Me tab. Most tests log a user
 * in through logIn, which calls the services LoginActivity uses and writes the user and the login
 * flag into the shared cache. They then open a screen with open and read its texts or rows. Server
 * state is set up or checked with direct service calls ended by blockingFirst, so it is settled
 * before a screen opens or an assertion runs. The history database is cleared before the tests
 * that use it.
 */
package com.solvotra.tea

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.code19.library.DateUtils
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.db.BrowserHistoryDb
import com.solvotra.tea.entity.GoodsDetailEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.MainActivity
import com.solvotra.tea.ui.home.GetBonusActivity
import com.solvotra.tea.ui.me.*
import com.solvotra.tea.ui.order.MyOrderListActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Coupons, claiming, collections, history, feedback, pages and the Me tab. */
class MeJobsTest : ShopRun() {
    /**
     * A getter, so the application is read at each use rather than once.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun user() = RetrofitHelper.createService(app, User::class.java)

    /** Logs in through the calls LoginActivity makes and caches the user as it does. */
    private fun logIn(phone: String) {
        // Order matters: sendSms, then fastLogin with the code the server recorded, then
        // getUserInfo, and setLogin last marks the cache as logged in.
        RetrofitHelper.createService(app, Common::class.java).sendSms(phone, 4).blockingFirst()
        user().fastLogin(phone, server.lastSmsCode(phone)).blockingFirst()
        TeaCacheManage.getInstance(app).userInfo = user().getUserInfo().blockingFirst().data
        TeaCacheManage.getInstance(app).setLogin()
    }

    /**
     * reified lets A::class.java name the screen; a null intent builds it with a default intent.
     */
    private inline fun <reified A : Activity> open(intent: Intent? = null): A =
        Robolectric.buildActivity(A::class.java, intent).setup().get()

    /**
     * Same as the shared row step: position i must already be laid out.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * The i-th fragment's root view, so it depends on the order in which the screen adds its
     * fragments.
     */
    private fun page(a: FragmentActivity, i: Int) = a.supportFragmentManager.fragments[i].view!!

    /**
     * Each visit stores a goods entry priced at its id plus .00, e.g. id 4 gives 4.00, shown below
     * as ￥4.00.
     */
    private fun visit(id: String, name: String) = BrowserHistoryDb.getInstance(app).insert(GoodsDetailEntity().apply {
        goods_info = GoodsDetailEntity.GoodsInfo().apply { goods_id = id; goods_name = name; app_price = "$id.00" }
    })

    @Test
    fun bonusTabsListCouponsByState() {
        logIn("13905050201")
        // Claims the tea set directly so the coupon list has one entry when the screen opens.
        RetrofitHelper.createService(app, Api::class.java).getBonus("tea").blockingFirst()
        val a = open<BonusActivity>()
        waitFor("coupons") { screenTexts(a).contains("满199减20") }
        val texts = screenTexts(a)
        // The three state tabs must sit next to each other in the screen texts, in this order.
        assertEquals(listOf("可使用", "已使用", "已过期"), texts.subList(texts.indexOf("可使用"), texts.indexOf("可使用") + 3))
        val now = System.currentTimeMillis()
        // The validity range runs from today to 7 days later (7 × 86,400,000 = 604,800,000 ms),
        // both ends formatted with DateUtils.formatDate.
        assertTrue(texts.containsAll(listOf("￥20", "限茶叶类商品", DateUtils.formatDate(now) + " - " + DateUtils.formatDate(now + 7 * 86400000L))))
        // With the one coupon in the first tab, the other two tabs each show the empty text.
        assertEquals(2, texts.count { it == "暂无优惠券" })
    }

    @Test
    fun claimCouponsThroughNavAfterLogin() {
        // A plain Activity serves as the context TeaNav starts screens from.
        val home = open<Activity>()
        TeaNav.navTo(home, 6, "newuser")
        // Type 6 needs a login: before logIn it starts LoginActivity, after it the coupon screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        logIn("13905050202")
        TeaNav.navTo(home, 6, "newuser")
        val intent = shadowOf(home).nextStartedActivity
        // The intent TeaNav built is reused to open the screen here and again for the second visit
        // below.
        val a = open<GetBonusActivity>(intent)
        waitFor("coupon set") { screenTexts(a).contains("新人专享优惠券") }
        assertTrue(screenTexts(a).containsAll(listOf("满99减10", "满299减30", "立即领取")))
        a.findViewById<View>(R.id.tv_get).performClick()
        waitFor("claim") { ShadowToast.getTextOfLatestToast() == "领取成功" }
        // The claim gives the user both coupons of the set, in this order.
        assertEquals(listOf("满99减10", "满299减30"), user().getBonus().blockingFirst().data!!.bonus_list.map { it.type_name })
        val again = open<GetBonusActivity>(intent)
        waitFor("claimed state") { screenTexts(again).contains("已经领取") }
        // A second visit after claiming shows the claimed text and disables the claim button.
        assertFalse(again.findViewById<View>(R.id.tv_get).isEnabled)
    }

    @Test
    fun collectionsListAndRemove() {
        logIn("13905050203")
        // The first argument is the kind: 0 adds goods 3 and 1 adds article 3, as the checks at
        // the end bear out by finding the goods list empty and one article left.
        user().collection(0, "3", 1).blockingFirst()
        user().collection(1, "3", 1).blockingFirst()
        val a = open<CollectActivity>()
        waitFor("both tabs") { screenTexts(a).containsAll(listOf("商品", "文章", "安吉白茶", "如何储存茶叶")) }
        // Page 0 is the goods tab, though its list has the id rv_article.
        row(page(a, 0).findViewById(R.id.rv_article), 0).findViewById<View>(R.id.iv_close).performClick()
        waitFor("removal") { ShadowToast.getTextOfLatestToast() == "已取消收藏" }
        assertFalse(texts(page(a, 0)).contains("安吉白茶"))
        assertTrue(texts(page(a, 0)).contains("暂无数据"))
        assertTrue(user().getGoodsCollectionData(1).blockingFirst().data!!.collection_list.isEmpty())
        assertEquals(1, user().getArticleCollectionData(1).blockingFirst().data!!.collection_list.size)
    }

    @Test
    fun historyDeleteOneAndClearAll() {
        // The history database is a singleton shared by the tests, so it is emptied first.
        BrowserHistoryDb.getInstance(app).clear()
        visit("2", "洞庭碧螺春")
        visit("4", "正山小种")
        val a = open<HistoryActivity>()
        waitFor("history") { screenTexts(a).containsAll(listOf("洞庭碧螺春", "正山小种", "￥4.00")) }
        val rv = a.findViewById<RecyclerView>(R.id.rv_goods)
        // Row order is not assumed here; the row holding the second visit is looked up among the
        // first two.
        val i = (0..1).first { texts(row(rv, it)).contains("正山小种") }
        row(rv, i).findViewById<View>(R.id.iv_close).performClick()
        waitFor("row gone") { !screenTexts(a).contains("正山小种") }
        // After the single delete only goods 2 remains stored.
        assertEquals(listOf("2"), BrowserHistoryDb.getInstance(app).history.map { it.goods_id })
        // tv_delete clears all history, after which the empty text shows and the adapter has no
        // items.
        a.findViewById<View>(R.id.tv_delete).performClick()
        waitFor("empty view") { screenTexts(a).contains("暂无数据") && !screenTexts(a).contains("洞庭碧螺春") }
        assertTrue(BrowserHistoryDb.getInstance(app).history.isEmpty())
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun feedbackTwoTabs() {
        val a = open<FeedBackActivity>()
        // The test waits until the manager holds both tab fragments before reading them.
        waitFor("pages") { a.supportFragmentManager.fragments.size == 2 }
        assertTrue(screenTexts(a).containsAll(listOf("反馈/建议", "我的回复")))
        // The first page's root view is itself the EditText.
        assertEquals("请输入您的反馈或建议", (page(a, 0) as EditText).hint)
        assertNotNull(page(a, 1).findViewById<RecyclerView>(R.id.rv_bonus))
    }

    @Test
    fun htmlPages() {
        // Lambdas, so each screen is built only when its turn in the loop comes.
        val cases = listOf<Pair<() -> Activity, String>>(
            { open<AboutActivity>() } to "关于我们", { open<AboutActivity>(Intent().putExtra("id", "1")) } to "购物须知",
            { open<UserAgreenActivity>() } to "用户协议", { open<UserPrivetActivity>() } to "隐私政策")
        for ((screen, title) in cases) {
            val a = screen()
            val web = shadowOf(a.findViewById<WebView>(R.id.web))
            // The page counts as loaded once the shadow records a loadDataWithBaseURL call; its
            // data must hold the title as an h3 and the title bar must show the same title.
            waitFor(title) { web.lastLoadDataWithBaseURL != null }
            assertTrue(web.lastLoadDataWithBaseURL.data.contains("<h3>$title</h3>"))
            assertEquals(title, a.findViewById<TextView>(com.common.dxlib.R.id.tv_titleBar_title).text.toString())
        }
    }

    @Test
    fun meTabFollowsLoginAndLogout() {
        val main = open<MainActivity>()
        // A guest on the Me page sees the login text as the nickname.
        main.findViewById<TabLayout>(R.id.tab_home).getTabAt(4)!!.select()
        waitFor("me tab") { screenTexts(main).contains("我的优惠券") }
        val nick = { main.findViewById<TextView>(R.id.me_nickname).text.toString() }
        assertEquals("登录/注册", nick())
        // Clicks one view and returns the class of the screen it started, taking that intent off
        // the shadow.
        val next = { v: Int -> main.findViewById<View>(v).performClick(); shadowOf(main).nextStartedActivity.component!!.className }
        // a guest gets login from the header and from the entries that need the session
        assertEquals(List(4) { LoginActivity::class.java.name }, listOf(R.id.me_header, R.id.me_order, R.id.me_bonus, R.id.me_collect).map(next))
        // deviceData is read through reflection, and the test waits for it to be set before
        // logging in.
        val deviceData = TeaCacheManage::class.java.getDeclaredField("deviceData").apply { isAccessible = true }
        waitFor("device data") { deviceData.get(TeaCacheManage.getInstance(app)) != null }
        logIn("13905050204")
        // The local broadcast announces the login and the nickname follows; the expected name ends
        // in the phone's last four digits.
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent(LoginActivity.LOGIN_SUCCESS_ACTION))
        waitFor("nickname") { nick() == "茶友0204" }
        // Logged in, the header and all six entries open their own pages, in this order.
        assertEquals(listOf(InfoActivity::class, MyOrderListActivity::class, BonusActivity::class, CollectActivity::class,
            HistoryActivity::class, FeedBackActivity::class).map { it.java.name },
            listOf(R.id.me_header, R.id.me_order, R.id.me_bonus, R.id.me_collect, R.id.me_history, R.id.me_feedback).map(next))
        // Setting is started for a result; the test opens it with that intent and logs out there.
        // It then hands the result back to main by hand with receiveResult, after which the
        // nickname shows the guest text again.
        main.findViewById<View>(R.id.me_setting).performClick()
        val forResult = shadowOf(main).nextStartedActivityForResult.intent
        val setting = open<SettingActivity>(forResult)
        setting.findViewById<View>(R.id.tv_login_out).performClick()
        waitFor("logout") { setting.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(setting).resultCode)
        shadowOf(main).receiveResult(forResult, Activity.RESULT_OK, null)
        assertEquals("登录/注册", nick())
    }

    @Test
    fun claimRefusedForUnknownSetAndWhenClaimedElsewhere() {
        logIn("13905050211")
        // An unknown set name makes the screen toast the server's 404 answer; a claim click then
        // only gets the still-loading toast.
        val unknown = open<GetBonusActivity>(Intent().putExtra("name", "nosuch"))
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "404优惠活动不存在" }
        unknown.findViewById<View>(R.id.tv_get).performClick()
        assertEquals("数据正在拉取，请稍后再试", ShadowToast.getTextOfLatestToast())
        // The tea set is shown first and then claimed through the service, so the screen still
        // offers a claim that the server refuses with 400, and the user keeps one coupon.
        val stale = open<GetBonusActivity>(Intent().putExtra("name", "tea"))
        waitFor("list") { screenTexts(stale).contains("品茶节优惠券") }
        RetrofitHelper.createService(app, Api::class.java).getBonus("tea").blockingFirst()
        stale.findViewById<View>(R.id.tv_get).performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "400您已经领取过了" }
        assertEquals(1, user().getBonus().blockingFirst().data!!.bonus_list.size)
    }

    @Test
    fun collectionsPageOnAndArticlesRemoveByType() {
        logIn("13905050212")
        // Five goods and one article; the first goods page holds 4, so the fifth arrives with the
        // second page.
        for (id in 1..5) user().collection(0, "$id", 1).blockingFirst()
        user().collection(1, "5", 1).blockingFirst()
        val a = open<CollectActivity>()
        waitFor("lists") { screenTexts(a).containsAll(listOf("祁门红茶", "白茶越陈越香吗")) }
        val rv = page(a, 0).findViewById<RecyclerView>(R.id.rv_article)
        assertEquals(4, rv.adapter!!.itemCount)
        // To the end of the list, then an upward swipe there: either one asks for the next page.
        rv.scrollBy(0, 5000)
        // The list's parent gets a 250 px upward drag, y 300 to 50.
        val srl = rv.parent as View
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f, 50f, 0))
        waitFor("second page") { rv.adapter!!.itemCount == 5 }
        // Page 1 is the article tab; removing its only row leaves the empty text.
        row(page(a, 1).findViewById(R.id.rv_article), 0).findViewById<View>(R.id.iv_close).performClick()
        waitFor("article removed") { texts(page(a, 1)).contains("暂无数据") }
        assertTrue(user().getArticleCollectionData(1).blockingFirst().data!!.collection_list.isEmpty())
        // Five goods at four per page give page_total 2; removing the article left the goods
        // untouched.
        assertEquals(2, user().getGoodsCollectionData(1).blockingFirst().data!!.page_total)
    }

    @Test
    fun historyNewestFirstOnceEachWithEmptyViews() {
        BrowserHistoryDb.getInstance(app).clear()
        assertTrue(screenTexts(open<HistoryActivity>()).contains("暂无数据"))
        val names = listOf("西湖龙井 明前特级", "安溪铁观音 清香型")
        // Goods 1 is visited twice, first and last, with goods 6 between.
        for ((id, name) in listOf("1" to names[0], "6" to names[1], "1" to names[0])) {
            val t = System.currentTimeMillis()
            // Each visit waits for the clock to pass the previous millisecond, so the three visits
            // get distinct, rising times.
            waitFor("a later visit") { System.currentTimeMillis() > t }
            visit(id, name)
        }
        val a = open<HistoryActivity>()
        waitFor("rows") { screenTexts(a).containsAll(names) }
        // Newest first and once each: the last visit of goods 1 puts it ahead of goods 6, and its
        // earlier visit adds no second row.
        assertEquals(names, screenTexts(a).filter { it in names })
        val rv = a.findViewById<RecyclerView>(R.id.rv_goods)
        // Deletes row 0 twice, each time waiting for the count left and, while rows remain, for
        // row 0 to have a holder again before the next click.
        for (left in 1 downTo 0) {
            row(rv, 0).findViewById<View>(R.id.iv_close).performClick()
            waitFor("$left left") { rv.adapter!!.itemCount == left && (left == 0 || rv.findViewHolderForAdapterPosition(0) != null) }
        }
        assertTrue(screenTexts(a).contains("暂无数据"))
    }

    @Test
    fun unknownPageShowsServerMessage() {
        // Id 99 has no page: the server's 404 message is toasted while the title bar keeps the
        // screen's own title.
        val a = open<UserPrivetActivity>(Intent().putExtra("id", "99"))
        waitFor("error") { ShadowToast.getTextOfLatestToast() == "404页面不存在" }
        assertEquals("隐私政策", a.findViewById<TextView>(com.common.dxlib.R.id.tv_titleBar_title).text.toString())
    }
}
