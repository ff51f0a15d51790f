/*
 * Hosts the app's five-tab main screen and swaps one fragment per tab into a shared container,
 * hiding the others instead of removing them. During setup it registers the cart-count receiver,
 * builds the custom tab views, asks for storage permission before copying the bundled region
 * database, fetches device and user data, and shows a one-time consent dialog. The cached cart
 * count is shared state: the network callbacks and the local broadcast receiver both read it from
 * TeaCacheManage and push it into the badge on the fourth tab. Back presses need a second press
 * within two seconds to leave.
 */
package com.solvotra.tea.ui

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.support.design.widget.TabLayout
import android.support.v4.content.LocalBroadcastManager
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.entity.DeviceDataEntity
import com.solvotra.tea.entity.TokenEntity
import com.solvotra.tea.entity.UserInfoEntity
import com.solvotra.tea.http.DeviceDataService
import com.solvotra.tea.http.RequestHelper
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.manage.DiquDataManage
import com.solvotra.tea.ui.article.ArticleFragment
import com.solvotra.tea.ui.cart.CartFragment
import com.solvotra.tea.ui.home.CategoryFragment
import com.solvotra.tea.ui.home.HomeFragment
import com.solvotra.tea.ui.me.MeFragment
import com.solvotra.tea.ui.me.UserAgreenActivity
import com.solvotra.tea.ui.me.UserPrivetActivity
import com.yanzhenjie.permission.AndPermission

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : TeaBaseActivity() {
    // Parallel to fragments and icons: entry i of each array describes tab position i, so the
    // three arrays must keep the same length and order.
    private val titles = arrayOf("首页", "类目", "茶文", "购物车", "我的")
    // Created once with the activity and reused across tab switches, so each fragment keeps its
    // state while hidden.
    private val fragments = arrayOf<TeaBaseFragment>(
            HomeFragment(),
            CategoryFragment(),
            ArticleFragment(),
            CartFragment(),
            MeFragment()
    )
    private val icons = arrayOf(
            R.drawable.home_tab_selector,
            R.drawable.category_tab_selector,
            R.drawable.topic_tab_selector,
            R.drawable.cart_tab_selector,
            R.drawable.me_tab_selector
    )

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    // Position of the fragment now shown; -1 means no fragment has been added to the container
    // yet.
    private var currIndex = -1
    override fun initView() {
        super.initView()
        val context: Context = this
        // Paired with the unregister call in onDestroy; without it the receiver would outlive the
        // activity.
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(receiver, IntentFilter(CartFragment.CART_COUNT_CHANGED_ACTION))
        val inflater = LayoutInflater.from(context)

        // Registered before the tabs are added because TabLayout selects the first tab added to an
        // empty layout, which fires onTabSelected with currIndex still -1 and so adds the home
        // fragment.
        tab_home.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // First selection only adds the fragment, since there is nothing to hide yet.
                if (currIndex == -1) {
                    supportFragmentManager.beginTransaction()
                            .add(com.solvotra.beiyeji.R.id.fl_content, fragments[tab_home.selectedTabPosition])
                            .commitAllowingStateLoss()
                    currIndex = tab_home.selectedTabPosition
                    return
                } else {
                    // Hides the old fragment rather than replacing it; a fragment already added is
                    // shown again, otherwise it is added on its first visit. For example, going
                    // from tab 0 to tab 3 hides fragment 0 and adds fragment 3, and a later return
                    // to tab 0 only shows it.
                    supportFragmentManager.beginTransaction()
                            .hide(fragments[currIndex])
                            .commitAllowingStateLoss()
                    if (fragments[tab_home.selectedTabPosition].isAdded) {
                        supportFragmentManager.beginTransaction()
                                .show(fragments[tab_home.selectedTabPosition])
                                .commitAllowingStateLoss()
                    } else {
                        supportFragmentManager.beginTransaction()
                                .add(com.solvotra.beiyeji.R.id.fl_content, fragments[tab_home.selectedTabPosition])
                                .commitAllowingStateLoss()
                    }
                }
                currIndex = tab_home.selectedTabPosition

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })

        for (index in titles.indices) {
            // Each tab view comes from item_home_tab, which also holds the tv_count badge that
            // updateCartCount changes.
            val item = inflater.inflate(R.layout.item_home_tab, null)
            val icon = item.findViewById<ImageView>(R.id.tab_content_image)
            icon.setBackgroundResource(icons[index])
            val text = item.findViewById<TextView>(R.id.tab_content_text)
            text.text = titles[index]
            tab_home.addTab(tab_home.newTab().setCustomView(item))
        }

        // The database copy starts only once the storage permission is granted; a refusal closes
        // the activity.
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted {
                    // 复制数据库到手机指定目录
                    copyDb()
                }
                .onDenied {
                    finish()
                }
                .start()

        getDeviceData()
        // The notice appears on every launch until the user taps agree, because only that button
        // stores a value.
        if (TeaCacheManage.getInstance(context).getFirstAgree() == null){
            showNotice()
        }
    }

    private fun showNotice() {
        val builder = android.app.AlertDialog.Builder(this)
        val view = View.inflate(this,R.layout.layout_user_noti,null)
        val content = view.findViewById<TextView>(R.id.tv_content)
        if (content != null){
            // The link ranges below are fixed character offsets into this literal; if the wording
            // changes, the offsets must be counted again.
            val spanned = SpannableString("亲爱的用户，我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们产品前，请您认真阅读《用户协议》及《隐私政策》的全部内容，您同意并接受全部条款后方可开始使用我们的产品和服务，感谢您的信任。")

            // Offsets use SPAN_INCLUSIVE_EXCLUSIVE, so 54..60 covers the six characters at indices
            // 54 through 59.
            spanned.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    startActivity(Intent(this@MainActivity,UserAgreenActivity::class.java))
                }
            },54,60,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            content.movementMethod = LinkMovementMethod.getInstance()
            spanned.setSpan(ForegroundColorSpan(Color.parseColor("#0099EE")),54,60,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanned.setSpan(RelativeSizeSpan(1.2f),54,60,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spanned.setSpan(object : ClickableSpan(){
                override fun onClick(widget: View) {
                    startActivity(Intent(this@MainActivity,UserPrivetActivity::class.java))
                }
            },61,67,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.movementMethod = LinkMovementMethod.getInstance()
            spanned.setSpan(ForegroundColorSpan(Color.parseColor("#0099EE")),61,67,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spanned.setSpan(RelativeSizeSpan(1.2f),61,67,android.text.Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            content.text = spanned
        }
        val dialog = builder.create()
        dialog.setView(view)
        // Storing the flag here is what stops showNotice from running on later launches.
        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "同意", DialogInterface.OnClickListener {  dialog, which ->
            TeaCacheManage.getInstance(this).setFirstAgree("agreen")
        })
        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "不同意", DialogInterface.OnClickListener {  dialog, which ->

        })
        // Together with the next line, this means the dialog can only be closed through one of its
        // two buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }


    private fun copyDb() {
        // Target is the app's internal files directory; once the file exists, later launches skip
        // the copy and load it right away.
        val saveFile = File(filesDir, "diqu.db")
        if (!saveFile.exists()) {
            // The copy runs on an IO thread. With no observeOn, onNext and so loadData run on that
            // same thread after the copy ends.
            Observable.just("diqu.db").map {
                copyAssetToFile(applicationContext, it, saveFile)
                true
            }.subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<Boolean> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: Boolean) {
                            DiquDataManage.getInstance().loadData(applicationContext)
                        }

                        override fun onError(e: Throwable) {

                        }
                    })
        } else {
            // The file is already present, so loadData runs on the calling thread.
            DiquDataManage.getInstance().loadData(applicationContext)
        }
    }


    /**
     * 将assets中文件复制到手机存储
     * @param context
     * @param assetsFileName
     * @param sdFile
     */
    private fun copyAssetToFile(context: Context, assetsFileName: String, sdFile: File) {
        // A non-empty file is treated as a finished copy and kept; an empty one is deleted and
        // copied again.
        if (sdFile.exists()) {
            if (sdFile.length() != 0L) {
                return
            }
            sdFile.delete()
        }
        var fis: InputStream? = null
        var fos: FileOutputStream? = null
        try {
            fis = context.assets.open(assetsFileName)
            fos = FileOutputStream(sdFile)

            var len = 0
            // The data is streamed in 1024-byte chunks until read returns -1 at the end of the
            // asset.
            val buffer = ByteArray(1024)

            len = fis!!.read(buffer)
            while (len != -1) {
                fos.write(buffer, 0, len)
                len = fis.read(buffer)
            }
        } catch (e: IOException) {
            // On failure the output is closed and the partial file is deleted, so a half-written
            // database is never left behind to pass the length check above. The stream is set to
            // null so that the finally block does not close it a second time.
            if (fos != null) {
                try {
                    fos.close()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
                fos = null
            }
            if (sdFile.exists()) {
                sdFile.delete()
            }
            // Rethrown, so the caller's onError runs instead of loading a missing file.
            throw e
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun getDeviceData(){
        // Starts two independent requests; their replies can arrive in either order, and each
        // success refreshes the badge from the cache.
        val deviceDataObservable = RetrofitHelper.createService(this, DeviceDataService::class.java).deviceData
        addRxCallWithErrorHandle(deviceDataObservable, object : BaseObserver<HttpResult<DeviceDataEntity>>() {
            override fun onNext(t: HttpResult<DeviceDataEntity>) {
                if (t.isSuccess) {
                    // The non-null assertion means a success reply without data throws here.
                    TeaCacheManage.getInstance(this@MainActivity).setDeviceData(t.data!!)
                    updateCartCount(TeaCacheManage.getInstance(this@MainActivity).cartCount)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }

        })

        val userInfo = RetrofitHelper.createService(this, User::class.java).getUserInfo()
        addRxCallWithErrorHandle(userInfo, object : BaseObserver<HttpResult<UserInfoEntity>>() {
            override fun onNext(t: HttpResult<UserInfoEntity>) {

                if (t.isSuccess) {
                    // The cart count is read from the cache again after the user info is stored,
                    // so the badge reflects whatever that update changed.
                    TeaCacheManage.getInstance(this@MainActivity).userInfo = t.data
                    updateCartCount(TeaCacheManage.getInstance(this@MainActivity).cartCount)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        })

    }

    private fun getToken() {
        val service = RetrofitHelper.createService(this, DeviceDataService::class.java)
        // Requests a token with a header built from this context; on success it reruns
        // getDeviceData, and on failure it shows the error message, or an empty toast when there
        // is none.
        val tokenObservable = service.getDeviceToken(RequestHelper.generateTokenHeader(this))
        addRxCallWithErrorHandle(tokenObservable, object : BaseObserver<HttpResult<TokenEntity>>() {
            override fun onNext(t: HttpResult<TokenEntity>) {

                getDeviceData()
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showToast(e.message ?: "")
            }
        })
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    // CartFragment broadcasts this action, and the count is then read from the
                    // cache rather than from the intent.
                    CartFragment.CART_COUNT_CHANGED_ACTION -> updateCartCount(TeaCacheManage.getInstance(this@MainActivity).cartCount)
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            // A missing extra gives -1, which returns at once; only 0 (home) and 2 (article)
            // switch tabs, and every other value is ignored.
            val index = it.getIntExtra("index", -1)
            when (index) {
                0 -> showHome()
                2 -> showArticle()
                -1 -> return
                else -> {
                }
            }
        }
    }

    private fun updateCartCount(count: Int) {
        // Position 3 is the cart tab. A count of 0 makes the badge INVISIBLE, so it keeps its
        // space in the layout; any other value, negative ones included, is shown as text.
        tab_home.getTabAt(3)?.customView?.let { customView ->
            if (count == 0) {
                customView.findViewById<TextView>(R.id.tv_count).visibility = View.INVISIBLE
            } else {
                customView.findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                customView.findViewById<TextView>(R.id.tv_count).text = count.toString()
            }
        }
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    fun showArticle() {
        // Selecting the tab goes through the listener in initView, which performs the fragment
        // switch.
        tab_home.getTabAt(2)?.select()
    }

    fun showHome() {
        tab_home.getTabAt(0)?.select()
    }

    private var exitTime: Long = 0

    override fun onBackPressed() {
        // exitTime starts at 0, so the first press always prompts. For example, a press at 10000
        // ms stores that time, a press at 11500 ms (1500 ms later) exits, and a press at 12500 ms
        // (2500 ms later) would prompt again instead.
        if (System.currentTimeMillis() - exitTime > 2000) {
            showToast("再次点击退出")
            exitTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }
}
