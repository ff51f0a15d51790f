/*
 * Lists browsing history from BrowserHistoryDb in a RecyclerView, where a row can be deleted or
 * tapped to open that goods item. A button clears everything. The list field is the same instance
 * the adapter displays, so each delete path removes the entry from the database and from that
 * list, then refreshes the view. The empty state appears whenever no entries remain.
 */
package com.solvotra.tea.ui.me

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import butterknife.OnClick

import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.db.BrowserHistoryDb
import com.solvotra.tea.entity.HistoryEntity
import com.solvotra.tea.tool.TeaNav
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class HistoryActivity : TeaBaseActivity() {

    /**
     * Null until initView loads it. Shared with the adapter, so changes to it change what is
     * displayed.
     */
    var list: ArrayList<HistoryEntity>? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_history
    }

    override fun initView() {
        super.initView()
        // The history is read in place below, so the loading state is hidden again before initView
        // returns.
        showLoading(findViewById<RecyclerView>(R.id.rv_goods))
        findViewById<RecyclerView>(R.id.rv_goods).layoutManager = LinearLayoutManager(this)
        val instance = BrowserHistoryDb.getInstance(this)
        list = instance.history
        val adapter = object : CommonAdapter<HistoryEntity>(this, R.layout.item_collect_goods, list) {
            // Runs each time a row is bound. It wires that row's close button and tap to the
            // entity t shown in it.
            override fun convert(holder: ViewHolder?, t: HistoryEntity?, position: Int) {
                holder?.setText(R.id.tv_name, t?.goods_name)
                DXImageLoader.loadRoundCorner(
                    6,
                    t?.img_url,
                    holder?.getView<ImageView>(R.id.iv_img)!!
                )
                // The price gets a currency-sign prefix, so an app_price of 12.5 shows as "￥12.5".
                holder.setText(R.id.tv_price, "￥" + t?.app_price)
                holder.setOnClickListener(R.id.iv_close, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val instance = BrowserHistoryDb.getInstance(this@HistoryActivity)
                        instance.delete(t?.goods_id)
                        // The index is taken before removal so notifyItemRemoved targets the right
                        // row; deleting the third of five entries notifies position 2.
                        val index = list!!.indexOf(t)
                        list?.remove(t)
                        notifyItemRemoved(index)
                        // Checked after removal, so deleting the last entry switches to the empty
                        // state.
                        if (list == null || list?.size == 0) {
                            showEmpty()
                        }
                    }
                })
                holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        TeaNav.navTo(this@HistoryActivity, 1, t?.goods_id!!)
                    }
                })
            }

        }
        findViewById<RecyclerView>(R.id.rv_goods).adapter = adapter
        hideLoading()
        // Covers the database returning either no list or an empty one.
        if (list == null || list?.size == 0) {
            showEmpty()
        }
    }

    @OnClick(R.id.tv_delete)
    fun deleteAll() {
        BrowserHistoryDb.getInstance(this).clear()
        // The adapter holds this same list, so it is emptied in place along with the database.
        list?.clear()
        // A full refresh, since every row is gone at once.
        findViewById<RecyclerView>(R.id.rv_goods).adapter?.notifyDataSetChanged()
        showEmpty()
    }
}
