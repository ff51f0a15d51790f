/*
 * Fetches a bonus list for the "name" intent extra and lets the user claim it. initView sends the
 * list request. Its onNext stores the payload in data, fills the RecyclerView and greys out the
 * claim button when the bonus was already received. get() reads that stored data to refuse a claim
 * before the list has arrived or after receipt. Otherwise it calls getBonus with the same name and
 * toasts the server's message.
 */
package com.solvotra.tea.ui.home

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import butterknife.OnClick
import com.code19.library.DateUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.coorchice.library.SuperTextView
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.BonusEntity
import com.solvotra.tea.entity.GetBonusEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.RetrofitHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GetBonusActivity : TeaBaseActivity() {

    /**
     * Stays null until the list request's onNext assigns t.data, and get() treats null as still
     * loading. A response whose data is itself null also leaves it null.
     */
    private var data: GetBonusEntity? = null
    override fun initView() {
        super.initView()
        // The loading state placed over the list is cleared by hideLoading in both onError and
        // onNext.
        showLoading(findViewById(R.id.rv_bonus))
        val name = intent.getStringExtra("name")
        val api = RetrofitHelper.createService(this, Api::class.java)
        addRxCallWithErrorHandle(api.getHomeBonusList(name), object : BaseObserver<HttpResult<GetBonusEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
                showToast(e.message.orEmpty())
            }

            override fun onNext(t: HttpResult<GetBonusEntity>) {
                data = t.data
                hideLoading()
                findViewById<RecyclerView>(R.id.rv_bonus).layoutManager = LinearLayoutManager(this@GetBonusActivity)
                // Only an exact 1 counts as received. A null payload compares false and leaves the
                // button enabled.
                if (t.data?.is_receive == 1) {
                    findViewById<SuperTextView>(R.id.tv_get).isEnabled = false
                    findViewById<SuperTextView>(R.id.tv_get).text = "已经领取"
                    findViewById<SuperTextView>(R.id.tv_get).setSolid(resources.getColor(R.color.c_aa))
                    findViewById<SuperTextView>(R.id.tv_get).setTextColor(resources.getColor(R.color.c_66))
                }
                // The rows come from bonus_list. Inside convert, the parameter t shadows the
                // HttpResult of onNext and refers to the row's Bonus.
                findViewById<RecyclerView>(R.id.rv_bonus).adapter = object : CommonAdapter<BonusEntity.Bonus>(
                        this@GetBonusActivity, R.layout.item_get_bonus, t.data?.bonus_list
                ) {
                    override fun convert(holder: ViewHolder?, t: BonusEntity.Bonus?, position: Int) {
                        holder?.setText(R.id.tv_price, "￥" + t?.type_money)
                        holder?.setText(com.solvotra.beiyeji.R.id.tv_name, t?.type_name)
                        holder?.setText(R.id.tv_desc, "● " + t?.bonus_description)
                        // The dates are multiplied by 1000L to turn seconds into milliseconds as a
                        // Long, so 1600000000 becomes 1600000000000 before formatting.
                        val start_time = DateUtils.formatDate(t!!.start_date * 1000L)
                        val end_time = DateUtils.formatDate(t.end_date * 1000L)
                        holder?.setText(R.id.tv_time, "● $start_time - $end_time")
                        // The divider is hidden only on the last row. With 3 items, positions 0
                        // and 1 show it and position 2 hides it.
                        holder?.setVisible(R.id.h_line, position != datas.size - 1)
                    }
                }
                findViewById<TextView>(R.id.tv_title).text = t.data?.title
            }
        })
    }

    @OnClick(R.id.tv_get)
    fun get() {
        // This guards against taps before the list response has set data.
        if (data == null) {
            showToast("数据正在拉取，请稍后再试")
            return
        }
        if (data?.is_receive == 1) {
            showToast("优惠券已经领取")
            return
        }
        // The same "name" extra used for the list request identifies the bonus to claim.
        val name = intent.getStringExtra("name")
        showLoadingDialog()
        val api = RetrofitHelper.createService(this, Api::class.java)
        addRxCallWithErrorHandle(api.getBonus(name), object : BaseObserver<HttpResult<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
                showToast(e.message.orEmpty())
            }

            override fun onNext(t: HttpResult<Any>) {
                hideLoadingDialog()
                // Success shows the server's message rather than a fixed text.
                showToast(t.message.orEmpty())
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_bonus
    }

}
