/*
 * Shows the shopping cart. On every resume it fetches the cart and either lists its rows with
 * check, quantity and delete controls above a bottom bar, or, when the cart is empty, hides the
 * list and loads recommended goods in a two-column grid. The nullable data field holds the last
 * fetched cart and is shared by all handlers. Each quantity, delete or selection reply patches its
 * total and selected-id list in place, then calls updateBottomView to redraw the select-all icon,
 * the total and the order button. Every request shows a loading indicator that both onNext and
 * onError hide.
 */
package com.solvotra.tea.ui.cart

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.entity.CartEntity
import com.solvotra.tea.entity.CartStatusEntity
import com.solvotra.tea.entity.GoodsListEntity
import com.solvotra.tea.http.Common
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.order.OrderActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.fragment_cart.*

class CartFragment : TeaBaseFragment() {

    companion object {
        val CART_COUNT_CHANGED_ACTION = "cart_count_changed"
    }

    // Null until the first fetch succeeds, and replaced wholesale on each fetch. Row handlers
    // apply !! to carts_list, so they assume a cart has been loaded.
    var data: CartEntity? = null

    override fun initView() {
        super.initView()

        // The title bar is hidden only when the argument isActivity is true. A missing argument
        // defaults to false, so the title stays visible.
        if (arguments?.getBoolean("isActivity", false) == true){
            titleView.visibility = View.GONE
        }
        tv_goBuy.setOnClickListener {
            TeaNav.showHome(context)
        }

        srl_pull.setOnRefreshListener {
            getData()
        }
    }


    // Runs from onResume and from pull-to-refresh. It replaces data and chooses between the list
    // view and the empty view.
    private fun getData() {
        showLoading(fl_content)
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Goods::class.java).getCartData(), object : BaseObserver<HttpResult<CartEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
                srl_pull.finishRefresh()
            }

            override fun onNext(t: HttpResult<CartEntity>) {
                hideLoading()
                data = t.data
                srl_pull.finishRefresh()
                // A non-empty carts_list selects the list view. Null data or an empty list selects
                // the empty view, which also resets the cart badge to 0.
                if (t.data?.carts_list != null && t.data!!.carts_list.size > 0) {
                    sv_empty.visibility = View.INVISIBLE
                    ll_cart.visibility = View.VISIBLE
                    initCartList(t.data!!)
                } else {
                    sv_empty.visibility = View.VISIBLE
                    ll_cart.visibility = View.INVISIBLE
                    initEmptyView()
                }
            }
        })
    }

    private fun initCartList(t: CartEntity) {
        TeaNav.updateCartNum(context, t.carts_count)

        srl_pull.setEnableRefresh(true)
        rv_carts.layoutManager = LinearLayoutManager(context)
        // The adapter wraps the same list object that data.carts_list refers to. Removals and
        // quantity edits made through data therefore reach the adapter without building a new one.
        rv_carts.adapter = object : CommonAdapter<CartEntity.CartGoods>(context, R.layout.item_cart, t.carts_list) {
            override fun convert(holder: ViewHolder?, t: CartEntity.CartGoods?, position: Int) {

                // A row is drawn checked only when its rec_id is in rec_ids_array. A null array
                // draws every row unchecked.
                if (data?.rec_ids_array != null){
                    if (data?.rec_ids_array!!.contains(t?.rec_id)){
                        holder?.getView<ImageView>(R.id.iv_check)?.setImageResource(R.drawable.ckon)
                    }else{
                        holder?.getView<ImageView>(R.id.iv_check)?.setImageResource(R.drawable.ckoff)
                    }
                }else{
                    holder?.getView<ImageView>(R.id.iv_check)?.setImageResource(R.drawable.ckoff)
                }
                DXImageLoader.loadRoundCorner(8, t?.goods_img, holder?.getView(R.id.iv_img)!!)
                holder?.setText(R.id.tv_price, "￥${t?.app_price}")
                holder?.setText(R.id.tv_name, t?.goods_name)
                holder?.setText(R.id.tv_spec, t?.goods_spec_name)
                holder?.setText(R.id.tv_count, t?.goods_number)
                holder?.setOnClickListener(R.id.iv_del, View.OnClickListener {
                    delete(t)
                })
                holder?.setOnClickListener(R.id.iv_sub, View.OnClickListener {
                    // Action 0 means subtract. The row position is read when the button is tapped,
                    // not when the row is bound.
                    changeNum(t?.rec_id!!, holder.getView(R.id.tv_count)!!, 0, holder.adapterPosition)
                })
                holder?.setOnClickListener(R.id.iv_add, View.OnClickListener {
                    changeNum(t?.rec_id!!, holder.getView(R.id.tv_count)!!, 1, holder.adapterPosition)
                })

                holder?.setOnClickListener(R.id.iv_check, View.OnClickListener {
                    itemCheckCancel(t?.rec_id!!, holder.adapterPosition)
                })
                holder?.itemView?.setOnClickListener {
                    TeaNav.navTo(context, 1, t?.goods_id!!)
                }
            }
        }

        updateBottomView()
    }

    private fun changeNum(rec_id: String, countTv: TextView, action: Int, index: Int) {
        showLoadingDialog()

        // action 0 lowers the count (never below one), anything else raises it
        var num = countTv.text.toString().toInt()
        if (action == 0) {
            num--
            if (num == 0) num = 1
        } else {
            num++
        }
        // The current selection is sent as comma-joined ids. The TextView and the row's
        // goods_number change only after a successful reply, so on error the old count stays on
        // screen.
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Goods::class.java).changeCartNum(rec_id, num, TextUtils.join(",", data?.rec_ids_array ?: emptyList<String>())), object : BaseObserver<HttpResult<CartStatusEntity>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
            }

            override fun onNext(t: HttpResult<CartStatusEntity>) {
                hideLoadingDialog()
                data?.total_amount = t.data?.total_amount
                countTv.text = num.toString()
                // index is the row's adapter position at tap time. It points into carts_list
                // because the adapter is built on that same list.
                data?.carts_list!![index].goods_number = num.toString()
                updateBottomView()
            }
        })
    }

    private fun delete(t: CartEntity.CartGoods?) {
        // The selected ids are copied without the deleted row's id and sent alongside it. For
        // example, with [a, b] selected, deleting b sends "a".
        val list = ArrayList(data?.rec_ids_array ?: emptyList())
        list.remove(t?.rec_id)
        showLoadingDialog()
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Goods::class.java).deleteCart(t!!.rec_id, TextUtils.join(",", list) ), object : BaseObserver<HttpResult<CartStatusEntity>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
            }

            override fun onNext(d: HttpResult<CartStatusEntity>) {
                hideLoadingDialog()
                if (d.isSuccess) {
                    // The index must be taken before the removal so notifyItemRemoved points at
                    // the row that disappeared. indexOf matches the row by equals.
                    val index = data?.carts_list!!.indexOf(t)
                    data?.carts_list?.remove(t)
                    rv_carts.adapter?.notifyItemRemoved(index)

                    // The cart count is decremented locally instead of being refetched. It then
                    // feeds both the badge and the select-all comparison in updateBottomView.
                    data?.carts_count = data?.carts_count!!.minus(1)
                    TeaNav.updateCartNum(context, data?.carts_count!!)
                    data?.rec_ids_array = d.data?.rec_ids_array
                    data?.total_amount = d.data?.total_amount
                    updateBottomView()

                    // When the last row is removed, the screen switches to the empty view and
                    // loads recommendations.
                    if (data?.carts_list?.size == 0) {
                        sv_empty.visibility = View.VISIBLE
                        ll_cart.visibility = View.INVISIBLE
                        initEmptyView()
                    }
                }
            }
        })
    }

    private fun itemCheckCancel(rec_id: String, position: Int) {
        // Toggles one row. A selected row sends "cancel" with the list minus its id, and an
        // unselected row sends "check" with its id added. For example, [a] selected and b tapped
        // sends check with "a,b".
        val checked = if (data?.rec_ids_array != null) data?.rec_ids_array!!.contains(rec_id) else false
        showLoadingDialog()

        val action = if (checked) "cancel" else "check"
        val list = ArrayList(data?.rec_ids_array ?: emptyList())
        if (checked) {
            list.remove(rec_id)
        } else {
            list.add(rec_id)
        }
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Goods::class.java).selectCart(action, TextUtils.join(",", list)), object : BaseObserver<HttpResult<CartStatusEntity>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
            }

            override fun onNext(t: HttpResult<CartStatusEntity>) {
                hideLoadingDialog()
                data?.total_amount = t.data?.total_amount
                data?.rec_ids_array = t.data?.rec_ids_array
                updateBottomView()
                // Only the tapped row is redrawn, because the reply changes only its check state.
                rv_carts.adapter?.notifyItemChanged(position)
            }
        })
    }

    private fun initEmptyView() {
        // Pull-to-refresh is disabled on the empty screen, so the cart is fetched again only on
        // the next resume.
        TeaNav.updateCartNum(context, 0)

        srl_pull.setEnableRefresh(false)
        showLoading(fl_content)
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Common::class.java).getRecommedGoods(), object : BaseObserver<HttpResult<List<GoodsListEntity.Goods>>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(t: HttpResult<List<GoodsListEntity.Goods>>) {
                hideLoading()

                rv_goods.isNestedScrollingEnabled = false
                rv_goods.layoutManager = GridLayoutManager(context, 2)
                // The grid lists the recommended goods from the reply. A tap on an item navigates
                // to it using the same navTo type 1 that cart rows use.
                rv_goods.adapter = object : CommonAdapter<GoodsListEntity.Goods>(context, R.layout.item_home_goods, t.data) {
                    override fun convert(holder: ViewHolder?, t: GoodsListEntity.Goods?, position: Int) {
                        DXImageLoader.load(t?.goods_img!!, holder?.getView(R.id.iv_img)!!)
                        holder?.setText(R.id.tv_name, t!!.goods_name)
                        holder?.setText(R.id.tv_price, t!!.app_price)
                        holder?.setText(R.id.tv_count, "销量：${t!!.sold_num}")
                        holder?.itemView?.setOnClickListener {
                            TeaNav.navTo(context, 1, t.goods_id)
                        }
                    }
                }
            }
        })
    }

    private fun updateBottomView() {
        // Select-all appears checked when carts_count equals the number of selected ids. If data
        // is null, both sides are null, compare equal, and the icon shows checked.
        var drawable = if (data?.carts_count == data?.rec_ids_array?.size) resources.getDrawable(R.drawable.ckon) else resources.getDrawable(R.drawable.ckoff)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        tv_check.setCompoundDrawables(drawable, null, null, null)
        tv_amount.text = "总计：￥${data?.total_amount}"

        // The order button is enabled only when at least one id is selected. A null or empty
        // selection greys it out and disables it.
        if (data?.rec_ids_array != null){
            if (data?.rec_ids_array?.size!! > 0){
                tv_order.setSolid(resources.getColor(R.color.c_ff5254))
                tv_order.isEnabled = true
            }else{
                tv_order.setSolid(resources.getColor(R.color.c_99))
                tv_order.isEnabled = false
            }
        }else{
            tv_order.setSolid(resources.getColor(R.color.c_99))
            tv_order.isEnabled = false
        }

        // The listener is set again on every redraw and reads data when tapped. It passes the
        // selected ids, comma-joined, as the "ids" extra.
        tv_order.setOnClickListener {
            startActivity(Intent(context, OrderActivity::class.java).putExtra("ids", TextUtils.join(",", data?.rec_ids_array)))
        }
    }


    // If every row is selected, this sends "cancel" with an empty id string. Otherwise it sends
    // "check" with every row's rec_id. For example, three rows with one selected sends check with
    // "a,b,c".
    @OnClick(R.id.tv_check)
    fun checkOrCancelAll() {
        val checked = data?.carts_count == data?.rec_ids_array?.size
        val action = if (checked) "cancel" else "check"
        val list = ArrayList<String>()

        data?.carts_list!!.forEach {
            list.add(it.rec_id)
        }
        var ids = TextUtils.join(",", list)
        if (checked) {
            ids = ""
        }

        showLoadingDialog()

        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Goods::class.java).selectCart(action, ids), object : BaseObserver<HttpResult<CartStatusEntity>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoadingDialog()
            }

            override fun onNext(t: HttpResult<CartStatusEntity>) {
                hideLoadingDialog()
                data?.total_amount = t.data?.total_amount
                data?.rec_ids_array = t.data?.rec_ids_array
                updateBottomView()
                // The whole list is redrawn because any row's check state may have changed.
                rv_carts.adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cart
    }

    override fun onResume() {
        super.onResume()
        // The cart is refetched on every resume, so changes made on other screens, such as the
        // order screen, show up here.
        getData()
    }

}
