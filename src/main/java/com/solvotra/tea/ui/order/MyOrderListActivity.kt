/*
 * Shows the user's orders as five swipeable tabs, one OrderListFragment per entry in titles. Each
 * fragment receives its tab position as the "index" argument and sends it, with the page number,
 * to the order-list request. The PageFragment base class takes the loaded orders through
 * createAdapter, getObservable and getRefreshLayout. Each order row holds a nested list of its
 * goods. Tapping a goods entry, the order row or the logistics label opens the matching screen.
 */
package com.solvotra.tea.ui.order

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.common.dxlib.base.PageFragment
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.MyOrderEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Order
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.me.LogisticsActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_my_order_list.*
import kotlinx.android.synthetic.main.fragment_order_list.*

class MyOrderListActivity : TeaBaseActivity() {
    // The array size sets the page count and tab labels, and each tab's position is the index sent
    // to the server, so reordering entries changes which list a tab requests.
    var titles = arrayOf("全部", "待付款", "待发货", "待收货", "待评价")
    override fun getLayoutId(): Int {
        return R.layout.activity_my_order_list
    }

    override fun initView() {
        super.initView()
        // Each created fragment keeps its position in an arguments Bundle, which survives
        // recreation, instead of in a constructor parameter.
        vp_content.adapter = object :FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                return OrderListFragment().apply {
                    arguments = Bundle().apply {
                        putInt("index",position)
                    }
                }
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }

        }
       tab.setViewPager(vp_content)
    }

    class OrderListFragment  : PageFragment<MyOrderEntity.Order>(){
        override fun getLayoutId(): Int {
            return R.layout.fragment_order_list
        }

        override fun initView() {
            super.initView()
            rv_order.layoutManager = LinearLayoutManager(context)
            // adapter is supplied by PageFragment, presumably built through createAdapter below.
            rv_order.adapter = adapter
            rv_order.isClickable = false
        }

        override fun createAdapter(sources: List<MyOrderEntity.Order>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            // context!! throws if binding happens while the fragment is detached.
            return object :CommonAdapter<MyOrderEntity.Order>(context!!,R.layout.item_order,sources){
                override fun convert(holder: ViewHolder?, t: MyOrderEntity.Order?, position: Int) {
                    // With a null order, string concatenation yields the text "null" rather than
                    // failing.
                    holder?.setText(R.id.tv_order_sn,"单号："+t?.order_sn)
                    holder?.setText(R.id.tv_state,t?.order_status)
                    holder?.setText(R.id.tv_price,"订单金额：￥"+t?.order_amount)

                    // Row holders are recycled, so the inner list gets a fresh layout manager and
                    // adapter on every bind, built from this order's goods_list.
                    holder?.getView<RecyclerView>(R.id.rv_goods)?.layoutManager = LinearLayoutManager(context)
                    holder?.getView<RecyclerView>(R.id.rv_goods)?.adapter = object:CommonAdapter<MyOrderEntity.Order.Goods>(context!!,R.layout.item_order_goods,t?.goods_list){
                        override fun convert(holder: ViewHolder?, goods: MyOrderEntity.Order.Goods?, position: Int) {
                            // A goods entry without an image leaves the image view empty.
                            DXImageLoader.loadRoundCorner(4,goods?.goods_img,holder?.getView(R.id.iv_img)!!)
                            holder?.setText(R.id.tv_name,goods?.goods_name)
                            holder?.setText(R.id.tv_price,"￥"+goods?.app_price)
                            holder?.setText(R.id.tv_spec,goods?.goods_attr)
                            holder?.setText(R.id.tv_count,"x"+goods?.goods_number)
                            // Opens the goods detail screen, passing goods_id under the key "id".
                            holder?.itemView?.setOnClickListener {
                                startActivity(Intent(context,GoodsDetailActivity::class.java).putExtra("id",goods?.goods_id))
                            }
                        }

                    }
                    // Opens the order detail screen; the order number is passed under the key
                    // "id", not "order_sn".
                    holder?.itemView?.setOnClickListener {
                        startActivity(Intent(context!!,OrderDetailActivity::class.java).putExtra("id",t?.order_sn))
                    }
                    // logistics entry is only shown for orders awaiting receipt
                    holder?.setVisible(R.id.tv_wuliu,t?.order_status=="待收货")
                    // The listener is attached on every bind, even when the label is hidden.
                    holder?.setOnClickListener(R.id.tv_wuliu,View.OnClickListener {
                        startActivity(Intent(context,LogisticsActivity::class.java).putExtra("order_sn",t?.order_sn))
                    })
                }

            }
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<MyOrderEntity.Order>>> {
            // getItem always sets "index" (0 for the first tab through 4 for the last), so the !!
            // only fails if the fragment is created some other way.
            val index = arguments?.getInt("index")!!
            // The result is cast without a check, so a mismatched response type fails only when
            // items are used.
            return RetrofitHelper.createService(context!!, Order::class.java)
                .getOrderList(index,page) as Observable<HttpResult<IPageData<MyOrderEntity.Order>>>
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
            return srl_pull
        }

        /**
         * Keeps the base empty-state handling and also shows this layout's empty view.
         */
        override fun showEmptyPage() {
            super.showEmptyPage()
            layout_empty.visibility = View.VISIBLE
        }
    }
}
