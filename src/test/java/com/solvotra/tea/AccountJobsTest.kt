package com.solvotra.tea

import android.Manifest.permission.*
import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.*
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.tea.base.WXTeaEntryActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.entity.OrderEntity.AddressBean
import com.solvotra.tea.http.*
import com.solvotra.tea.http.api.User
import com.solvotra.tea.manage.DiquDataManage
import com.solvotra.tea.ui.MainActivity
import com.solvotra.tea.ui.me.*
import com.solvotra.tea.wxpay.WeiXinPayRegister
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import com.sun.net.httpserver.HttpServer
import retrofit2.HttpException
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

/** Login, profile, settings, addresses, session and WeChat, and their checks. */
class AccountJobsTest : ShopRun() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val user get() = RetrofitHelper.createService(app, User::class.java)
    private val cache get() = TeaCacheManage.getInstance(app)

    private fun View.tap() { performClick(); shadowOf(Looper.getMainLooper()).idle() }
    private fun Activity.click(id: Int) = findViewById<View>(id).tap()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String?) = findViewById<EditText>(id).setText(s)
    private fun Activity.agree() { findViewById<CheckBox>(R.id.ck_protocol).isChecked = true }
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun started(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className
    private fun <T : View> View.all(c: Class<T>): List<T> = (if (c.isInstance(this)) listOf(c.cast(this)) else listOf()) +
            (if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(c) } else listOf())
    private fun Dialog.pickers() = window!!.decorView.all(NumberPicker::class.java)

    /** Turns a picker column as a user's scroll does (its change listener fires). */
    private fun NumberPicker.turnTo(i: Int) = NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.java, Boolean::class.java)
            .run { isAccessible = true; invoke(this@turnTo, i, true) }

    /** Logs in through the calls LoginActivity makes and caches the user as it does. */
    private fun login(phone: String) {
        RetrofitHelper.createService(app, Common::class.java).sendSms(phone, 4).blockingFirst()
        user.fastLogin(phone, server.lastSmsCode(phone)).blockingFirst()
        cache.userInfo = user.getUserInfo().blockingFirst().data
    }

    private fun addresses() = user.getAddressList().blockingFirst().data!!.map { it.address_id }
    private fun addAddress(name: String, phone: String) = user.addAddress(name, "2", "3", "4", phone, "东直门大街1号").blockingFirst().data!!.address_id

    private fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    @Test
    fun smsLoginCachesUserAndReturnsOk() {
        val seen = mutableListOf<String?>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { seen += i.action }
        }, IntentFilter(LoginActivity.LOGIN_SUCCESS_ACTION))
        cache.setDeviceData(RetrofitHelper.createService(app, DeviceDataService::class.java).deviceData.blockingFirst().data)
        val a = buildActivity(LoginActivity::class.java).setup().get()
        a.click(R.id.tv_user_protocol)
        assertEquals(UserAgreenActivity::class.java.name, started(a))
        val phone = "13644000001"
        a.type(R.id.edt_phone, phone)
        a.click(R.id.tv_get_code)
        val code = a.findViewById<TextView>(R.id.tv_get_code)
        waitFor("code sent") { !code.isEnabled }
        assertEquals("发送验证码成功", toast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertTrue(code.text.toString(), code.text.matches(Regex("[23]\\ds")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(code.isEnabled && code.text.toString() == "获取验证码")

        a.type(R.id.edt_sms, server.lastSmsCode(phone))
        a.agree()
        a.click(R.id.tv_login)
        waitFor("login done") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(phone, cache.userInfo!!.info.user_name)
        assertTrue(cache.isLogin())
        assertEquals(listOf(LoginActivity.LOGIN_SUCCESS_ACTION), seen)
    }

    @Test
    fun wechatAnswerThroughEntryActivityLogsIn() {
        val refresh = Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).any { it is WeiXinPayRegister })
        app.sendBroadcast(refresh)
        val a = buildActivity(LoginActivity::class.java).setup().get()
        a.click(R.id.iv_weixin)
        assertEquals("请同意用户协议", toast())
        a.agree()
        a.click(R.id.iv_weixin)
        assertEquals("您还未安装微信客户端", toast())

        // WeChat's part: its SendAuth answer to <package>.wxapi.WXEntryActivity
        val b = Bundle().also { SendAuth.Resp().apply { code = "wx" + System.nanoTime() }.toBundle(it) }
        b.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; content = "weixin://sendresp?appid=" + Constant.WX_APP_ID; bundle = b })
        val answer = shadowOf(app).nextStartedActivity
        assertEquals(WXTeaEntryActivity::class.java.name, app.packageManager.resolveActivity(answer, 0)!!.activityInfo.targetActivity)
        assertTrue(buildActivity(WXTeaEntryActivity::class.java, answer).setup().get().isFinishing)
        waitFor("wechat login") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("微信用户", cache.userInfo!!.info.other_name)
    }

    @Test
    fun loginChecksRefuseBadInput() {
        val a = buildActivity(LoginActivity::class.java).setup().get()
        val steps = listOf(R.id.tv_get_code to "请输入手机号码", R.id.tv_login to "请同意用户协议", 0 to "", R.id.tv_login to "请输入手机号码",
                -1 to "12644000002", R.id.tv_get_code to "请输入正确的手机号码", R.id.tv_login to "请输入正确的手机号码",
                -1 to "13644000002", -2 to "123", R.id.tv_login to "请输入您接收到的验证码")
        for ((id, s) in steps) when (id) {
            0 -> a.agree()
            -1 -> a.type(R.id.edt_phone, s)
            -2 -> a.type(R.id.edt_sms, s)
            else -> { a.click(id); assertEquals(s, toast()) }
        }
        assertNull(server.lastSmsCode("12644000002"))
        a.type(R.id.edt_sms, "000000x")
        a.click(R.id.tv_login)
        waitFor("server refusal") { toast().contains("验证码错误") }
        assertFalse(a.isFinishing)
        assertNull(cache.userInfo)
    }

    @Test
    fun staleTokenIsRefreshedOnceAndKept() {
        cache.setToken("t0stale")
        val a = buildActivity(LoginActivity::class.java).setup().get()
        a.type(R.id.edt_phone, "13644000003")
        a.click(R.id.tv_get_code)
        waitFor("code sent") { toast() != null }
        assertEquals("发送验证码成功", toast())
        val token = cache.getToken()!!
        assertNotEquals("t0stale", token)
        // kept in ACache: after a restart the app sends it again and the server knows it
        TeaCacheManage::class.java.getDeclaredField("ins").run { isAccessible = true; set(null, null) }
        RetrofitHelper.createService(app, Common::class.java).sendSms("13644000004", 4).blockingFirst()
        assertEquals(token, cache.getToken())
        // a server that refuses the token request too: its 403 comes back as the request's error
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        refusing.createContext("/") { ex -> ex.sendResponseHeaders(403, 13); ex.responseBody.use { it.write("{\"code\":1002}".toByteArray()) } }
        refusing.start()
        Constant.HOST = "http://127.0.0.1:${refusing.address.port}/"
        RetrofitHelper.reset()
        val refused = assertThrows(HttpException::class.java) { RetrofitHelper.createService(app, Common::class.java).sendSms("13644000005", 4).blockingFirst() }
        assertEquals(403, refused.code())
        refusing.stop(0)
    }

    @Test
    fun profileShowsUserAndSavesEdits() {
        val phone = "13644000011"
        login(phone)
        val a = buildActivity(InfoActivity::class.java).setup().get()
        assertEquals(listOf(phone, "茶友0011", "未填写"), listOf(a.text(R.id.tv_account), a.text(R.id.tv_nickname), a.text(R.id.tv_sex)))
        a.click(R.id.info_nick_tv)
        val nick = ShadowDialog.getShownDialogs().last { it is android.support.v7.app.AlertDialog } as android.support.v7.app.AlertDialog
        nick.window!!.decorView.all(EditText::class.java)[0].setText("老茶客")
        nick.getButton(BUTTON_POSITIVE).tap()
        waitFor("nickname") { a.text(R.id.tv_nickname) == "老茶客" }
        a.click(R.id.info_birth_tv)
        val date = ShadowDialog.getShownDialogs().last { it is DatePickerDialog } as DatePickerDialog
        date.updateDate(1990, 4, 12)
        date.getButton(BUTTON_POSITIVE).tap()
        waitFor("birthday") { a.text(R.id.tv_birthday) == "1990-05-12" }
        a.click(R.id.info_sex_tv)
        ShadowAlertDialog.getLatestAlertDialog().run { pickers()[0].turnTo(1); getButton(BUTTON_POSITIVE).tap() }
        waitFor("sex") { a.text(R.id.tv_sex) == "女" }
        val info = user.getUserInfo().blockingFirst().data!!.info
        assertEquals(listOf("老茶客", "1990-05-12", 2), listOf(info.other_name, info.birthday, info.sex))

        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        a.click(R.id.info_user_img_rl)
        waitFor("picker") { shadowOf(a).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val img = File(app.cacheDir, "me.png") // noise, so well over Luban's 100 KB
        val rnd = java.util.Random(1)
        ImageIO.write(BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).apply { for (x in 0 until 400) for (y in 0 until 300) setRGB(x, y, rnd.nextInt()) }, "png", img)
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(img)))
        waitFor("avatar") { cache.userInfo!!.info.avatar == img.path }
        val up = URL(user.getUserInfo().blockingFirst().data!!.info.avatar).readBytes()
        assertTrue(up[0] == 0xFF.toByte() && up[1] == 0xD8.toByte() && up.size < img.length())

        a.click(R.id.info_phone_tv)
        assertTrue((a.supportFragmentManager.findFragmentByTag("bindPhone") as DialogFragment).dialog.isShowing)
        a.click(R.id.info_account_tv)
        assertEquals(phone, (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).text.toString())
    }

    @Test
    fun settingsLeadOnAndLogoutEndsSession() {
        var a = buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_login_out).visibility)
        a.click(R.id.info_items)
        assertEquals(LoginActivity::class.java.name, started(a))
        login("13644000021")
        a = buildActivity(SettingActivity::class.java).setup().get()
        for ((id, c) in listOf(R.id.info_items to InfoActivity::class.java, R.id.address to AddressManageActivity::class.java,
                R.id.tv_feedback to ChatActivity::class.java, R.id.about_us to AboutActivity::class.java, R.id.tv_user_privet to UserPrivetActivity::class.java)) {
            a.click(id)
            assertEquals(c.name, started(a))
        }
        a.click(R.id.tv_login_out)
        waitFor("logout") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertFalse(cache.isLogin())
        assertEquals(0, RetrofitHelper.createService(app, DeviceDataService::class.java).deviceData.blockingFirst().data!!.is_login)
    }

    @Test
    fun addressListEditsDefaultsDeletesAndSelects() {
        login("13644000031")
        addAddress("甲", "13644000031")
        val second = addAddress("乙", "13644000032")
        val third = addAddress("丙", "13644000033")
        val a = buildActivity(AddressManageActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rv_address)
        waitFor("list") { rv.adapter?.itemCount == 3 }
        assertEquals(listOf("甲 13644000031", "北京市 北京市 东城区 东直门大街1号"), texts(rows(rv)[0]).take(2))
        a.click(R.id.tv_submit)
        val add = shadowOf(a).nextStartedActivityForResult.intent
        assertTrue(add.component!!.className == AddressActivity::class.java.name && !add.hasExtra("address"))

        rows(rv)[0].findViewById<View>(R.id.tv_edit).tap()
        val edit = shadowOf(a).nextStartedActivityForResult.intent
        val e = buildActivity(AddressActivity::class.java, edit).setup().get()
        assertEquals("北京市-北京市-东城区", e.text(R.id.tv_address))
        e.type(R.id.edt_name, "甲改")
        e.click(R.id.btn_commit)
        waitFor("edit saved") { e.isFinishing }
        shadowOf(a).receiveResult(edit, shadowOf(e).resultCode, shadowOf(e).resultIntent)
        waitFor("list reloaded") { rv.adapter?.itemCount == 3 && texts(rows(rv)[0])[0] == "甲改 13644000031" }

        val before = rv.adapter
        rows(rv)[1].findViewById<View>(R.id.tv_check).tap()
        waitFor("default reloaded") { rv.adapter !== before && rv.adapter!!.itemCount == 3 }
        assertEquals(second, user.getAddressList().blockingFirst().data!!.single { it.is_default == 1 }.address_id)
        for (left in 2 downTo 1) {
            rows(rv)[0].findViewById<View>(R.id.tv_del).tap()
            waitFor("deleted") { rv.adapter?.itemCount == left }
        }
        assertEquals(listOf("丙 13644000033"), rows(rv).map { texts(it)[0] })
        assertEquals(listOf(third), addresses())

        val s = buildActivity(AddressManageActivity::class.java, Intent().putExtra("isSelect", true)).setup().get()
        val srv = s.findViewById<RecyclerView>(R.id.rv_address)
        waitFor("select list") { srv.adapter?.itemCount == 1 }
        rows(srv)[0].tap()
        assertTrue(s.isFinishing)
        assertEquals(third, shadowOf(s).resultIntent.getParcelableExtra<AddressBean>("address").address_id)
    }

    @Test
    fun newAddressThroughRegionPicker() {
        login("13644000041")
        DiquDataManage.getInstance().run { javaClass.getDeclaredField("areas").apply { isAccessible = true }.set(this, null) }
        val a = buildActivity(AddressActivity::class.java).setup().get()
        a.click(R.id.tv_address)
        assertEquals("地区数据加载中，请稍后再试", toast())
        // region data as the app loads it: MainActivity copies diqu.db once storage may be written
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        buildActivity(MainActivity::class.java).setup()
        waitFor("regions") { DiquDataManage.getInstance().isLoadSuccess }
        a.click(R.id.tv_address)
        ShadowAlertDialog.getLatestAlertDialog().run {
            assertEquals(3, pickers().size)
            pickers()[0].turnTo(1); pickers()[1].turnTo(1); pickers()[2].turnTo(2)
            getButton(BUTTON_POSITIVE).tap()
        }
        assertEquals("浙江省-宁波市-鄞州区", a.text(R.id.tv_address))
        a.type(R.id.edt_name, "丙")
        a.type(R.id.edt_phone, "13644000041")
        a.type(R.id.edt_street, "天童路1号")
        a.click(R.id.btn_commit)
        waitFor("saved") { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        val saved = shadowOf(a).resultIntent.getParcelableExtra<AddressBean>("address")
        assertEquals(listOf("7", "12", "15", "鄞州区"), listOf(saved.province, saved.city, saved.district, saved.district_text))
        assertEquals(listOf(saved.address_id), addresses())
    }

    @Test
    fun addressChecksRefuseIncompleteInput() {
        val a = buildActivity(AddressActivity::class.java).setup().get()
        for ((set, msg) in listOf(R.id.edt_name to " \t" to "收货人必须填写", R.id.edt_name to "丁" to "手机号码必须填写",
                R.id.edt_phone to "12644000051" to "手机号码错误", R.id.edt_phone to "13644000051" to "请选择配送区域")) {
            a.type(set.first, set.second)
            a.click(R.id.btn_commit)
            assertEquals(msg, toast())
        }
        val old = AddressBean().apply { consignee = "丁"; mobile = "13644000051"; province = "2"; city = "3"; district = "4"; address = " " }
        val e = buildActivity(AddressActivity::class.java, Intent().putExtra("address", old)).setup().get()
        e.click(R.id.btn_commit)
        assertEquals("请填写收货地址", toast())
        assertFalse(a.isFinishing || e.isFinishing)
    }
}
