/*
 * Uses the about and login screens as probes. The about screen meets a page id the server refuses,
 * then a socket that accepts but never answers and is then closed, then no server at all, each
 * read back through the latest toast. Three phone numbers go through the get-code button, and only
 * the last one passes.
 */
package com.solvotra.tea

import android.content.Intent
import android.view.*
import android.widget.*
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.ui.me.*
import java.net.*
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.*
import org.robolectric.shadows.ShadowToast

/** Rules of com.common.dxlib under the screens: error mapping to the toast, the loading layout, the phone check. */
class DxlibRulesTest : ShopRun() {
    /**
     * Resets the record after reading, so the next call waits for a fresh toast instead of
     * returning this text again.
     */
    private fun toastAfter(what: String): String {
        waitFor(what) { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    @Test
    fun loadingAndRequestErrors() {
        fun about(id: String?) = Robolectric.buildActivity(AboutActivity::class.java,
                Intent(RuntimeEnvironment.getApplication(), AboutActivity::class.java).putExtra("id", id)).setup().get()
        about("99")
        assertEquals("404页面不存在", toastAfter("a refused page"))
        // a server that never answers, then is gone
        val silent = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // RetrofitHelper is reset after HOST changes, so services are built against the new
        // address.
        Constant.HOST = "http://127.0.0.1:${silent.localPort}/"
        RetrofitHelper.reset()
        val web = about(null).findViewById<View>(R.id.web)
        val frame = web.parent as ViewGroup
        val loading = (0 until frame.childCount).map { frame.getChildAt(it) }.single { it is ProgressBar }
        // While the request hangs, the web view is invisible behind the progress bar. Closing the
        // socket fails the request, which shows the web view and removes the bar.
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), listOf(web.visibility, loading.visibility))
        silent.close()
        toastAfter("the broken request")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(web.visibility, loading.visibility))
        // With the port now closed, a new screen cannot connect at all.
        about(null)
        assertEquals("连接失败, 请检查网络", toastAfter("no server"))
    }

    @Test
    fun phoneCheck() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // A nine-digit number and one starting with 12 are refused before any SMS, as the last two
        // checks on the server confirm.
        for (number in listOf("1391111002", "12911110002", "13911110002")) {
            login.findViewById<EditText>(R.id.edt_phone).setText(number)
            tap(login.findViewById(R.id.tv_get_code))
            if (number != "13911110002") assertEquals("请输入正确的手机号码", toastAfter(number))
        }
        assertEquals("发送验证码成功", toastAfter("the code sent"))
        assertNotNull(server.lastSmsCode("13911110002"))
        assertNull(server.lastSmsCode("12911110002"))
    }
}
