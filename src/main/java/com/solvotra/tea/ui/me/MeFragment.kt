package com.solvotra.tea.ui.me

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.ui.order.MyOrderListActivity
import rx_activity_result2.RxActivityResult

/**
 * The 我的 tab: the user header and the entries to the user's screens.
 */
class MeFragment : TeaBaseFragment() {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            refreshHeader()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun initView() {
        super.initView()
        val root = view!!
        LocalBroadcastManager.getInstance(context!!)
                .registerReceiver(receiver, IntentFilter(LoginActivity.LOGIN_SUCCESS_ACTION))
        refreshHeader()

        root.findViewById<View>(R.id.me_header).setOnClickListener { openLoggedIn(InfoActivity::class.java) }
        root.findViewById<View>(R.id.me_order).setOnClickListener { openLoggedIn(MyOrderListActivity::class.java) }
        root.findViewById<View>(R.id.me_bonus).setOnClickListener { openLoggedIn(BonusActivity::class.java) }
        root.findViewById<View>(R.id.me_collect).setOnClickListener { openLoggedIn(CollectActivity::class.java) }
        root.findViewById<View>(R.id.me_history).setOnClickListener { open(HistoryActivity::class.java) }
        root.findViewById<View>(R.id.me_feedback).setOnClickListener { open(FeedBackActivity::class.java) }
        root.findViewById<View>(R.id.me_setting).setOnClickListener {
            // A logout in settings returns RESULT_OK
            RxActivityResult.on(activity!!)
                    .startIntent(Intent(activity, SettingActivity::class.java))
                    .subscribe { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            refreshHeader()
                        }
                    }
        }
    }

    private fun open(cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    // A guest gets the login screen instead of a screen that needs the session.
    private fun openLoggedIn(cls: Class<*>) {
        open(if (TeaCacheManage.getInstance(context!!).isLogin()) cls else LoginActivity::class.java)
    }

    private fun refreshHeader() {
        val root = view ?: return
        val cache = TeaCacheManage.getInstance(context!!)
        val avatar = root.findViewById<ImageView>(R.id.me_avatar)
        val nickname = root.findViewById<TextView>(R.id.me_nickname)
        if (cache.isLogin()) {
            val info = cache.userInfo?.info
            nickname.text = if (TextUtils.isEmpty(info?.other_name)) info?.user_name else info?.other_name
            DXImageLoader.loadCircle(info?.avatar, avatar)
        } else {
            nickname.text = "登录/注册"
            DXImageLoader.loadCircle(null, avatar)
        }
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
        super.onDestroyView()
    }
}
