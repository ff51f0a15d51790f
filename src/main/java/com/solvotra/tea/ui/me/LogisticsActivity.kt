/*
 * Shows the delivery tracking for one order. The order number comes from the launching intent
 * under "order_sn" and is passed to getLogistics. A loading overlay covers the list until either
 * callback hides it. On success, the title fills tv_name and each tracking entry becomes a row
 * showing its content and time.
 */
package com.solvotra.tea.ui.me

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.LogisticsEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Order
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.activity_logistics.*

class LogisticsActivity : TeaBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_logistics
    }

    override fun initView() {
        super.initView()

        rv_logistic.layoutManager = LinearLayoutManager(this@LogisticsActivity)
        rv_logistic.addItemDecoration(DividerItemDecoration(this@LogisticsActivity, DividerItemDecoration.VERTICAL))
        showLoading(rv_logistic)
        // The launching screen supplies the order number under the key "order_sn".
        var order_sn = intent.getStringExtra("order_sn")
        var api = RetrofitHelper.createService(this@LogisticsActivity, Order::class.java)

        addRxCallWithErrorHandle(api.getLogistics(order_sn), object: BaseObserver<HttpResult<LogisticsEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
                showToast(e.message?:"")
            }

            override fun onNext(t: HttpResult<LogisticsEntity>) {
                hideLoading()
                // Title and list are filled only when data is present and the title is non-empty.
                // Otherwise the list keeps no adapter and no message is shown.
                if (t.data != null && !TextUtils.isEmpty(t.data?.title)) {
                    tv_name.text = t.data?.title
                    // The adapter is built from the response's list. Inside convert, t is the row
                    // item, which shadows the response t of onNext.
                    rv_logistic.adapter = object :CommonAdapter<LogisticsEntity.Item>(this@LogisticsActivity, R.layout.item_logistic, t.data?.list) {
                        override fun convert(holder: ViewHolder?, t: LogisticsEntity.Item?, position: Int) {
                            holder?.setText(R.id.tv_content, t?.content)
                            holder?.setText(R.id.tv_time, t?.time)

                        }
                    }
                }

            }

        })


    }
}
