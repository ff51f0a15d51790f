package com.solvotra.tea

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.support.v4.content.LocalBroadcastManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.internal.DebouncingOnClickListener
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.solvotra.login.BaseLoginActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.db.BrowserHistoryDb
import com.solvotra.tea.constant.Constant
import com.solvotra.tea.http.RetrofitHelper
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.shop.ShopServer
import java.io.File

/**
 * Base of the app's tests: the shop stand-in server on a free loopback port, the app pointed at it,
 * and the app's process-wide singletons dropped so that each test starts as a fresh install.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopRun {
    companion object {
        /**
         * Port 0 lets the system pick a free port; lazy in the companion object, so one server
         * serves every test in the JVM.
         */
        val server: ShopServer by lazy { ShopServer.start(0, null) }
    }

    @Before
    fun pointAtShop() {
        // Set before every test, because shopWith leaves HOST on its own shop.
        Constant.HOST = server.baseUrl()
        BaseLoginActivity.WX_API_HOST = server.baseUrl()
        RetrofitHelper.reset()
        // a test may catch what reaches RxJava's last resort, where an app on a phone would crash
        RxJavaPlugins.reset()
        // granted, so that no test races AndPermission's screen started from a background thread
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        resetStatic(TeaCacheManage::class.java, "ins", null)
        resetStatic(BrowserHistoryDb::class.java, "ins", null)
        // its one instance would keep the receivers of screens that earlier tests left open
        resetStatic(LocalBroadcastManager::class.java, "mInstance", null)
        // ButterKnife re-enables clicks through a post that a finished test's looper never ran
        resetStatic(DebouncingOnClickListener::class.java, "enabled", true)
    }

    /** A second shop whose catalogue is the stand-in's own after [edit], with the app pointed at it. */
    fun shopWith(edit: JsonObject.() -> Unit): ShopServer {
        // Walks up from the working directory, so the catalogue is found from the module or the
        // project root; with none, first throws.
        val data = generateSequence(File("").absoluteFile) { it.parentFile }.map { File(it, "stubs/shop-data.json") }.first { it.isFile }
        val json = Gson().fromJson(data.readText(), JsonObject::class.java).apply(edit)
        // WX_API_HOST stays on the shared server; the next test's setup points HOST back at it.
        val shop = ShopServer.start(0, File.createTempFile("shop", ".json").apply { deleteOnExit(); writeText(json.toString()) })
        Constant.HOST = shop.baseUrl()
        RetrofitHelper.reset()
        return shop
    }

    /**
     * getDeclaredField sees only fields that class declares itself; a renamed field throws
     * NoSuchFieldException in every test's setup.
     */
    private fun resetStatic(type: Class<*>, field: String, value: Any?) =
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    /** Runs the main looper until [done] holds; requests answer on io threads. */
    fun waitFor(what: String, done: () -> Boolean) {
        // idle runs what the io threads have posted to the main looper, and the sleep gives them
        // time; fails after 15 s.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The texts of the shown TextViews under [view], in layout order. */
    fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE views are skipped along with all their children.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenTexts(activity: Activity) = texts(activity.window.decorView)
}
