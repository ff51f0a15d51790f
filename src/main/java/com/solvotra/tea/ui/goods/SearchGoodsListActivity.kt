/*
 * Shows search results for a keyword as a two-column, paged grid of goods. The activity takes the
 * keyword from its "searchKey" intent extra and hands it to an inner ItemFragment under the
 * argument key "id", placing the fragment in fl_content. The fragment plugs into PageFragment by
 * supplying the adapter factory, the request for each page through getObservable, and the
 * pull-to-refresh layout. Tapping a cell opens GoodsDetailActivity for that item's goods_id.
 */
package com.solvotra.tea.ui.goods

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.common.dxlib.base.PageFragment
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.GoodsListEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_goods_list_item.*

class SearchGoodsListActivity : TeaBaseActivity() {
    override fun initView() {
        super.initView()
        val fragment = ItemFragment()
        val bundle = Bundle()
        // The keyword is stored under "id" here, and getObservable reads it back under that same
        // key, so both places must change together.
        bundle.putString("id", intent.getStringExtra("searchKey"))
        fragment.arguments = bundle
        supportFragmentManager
                .beginTransaction()
                .replace(com.solvotra.beiyeji.R.id.fl_content, fragment)
                .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_goods_list
    }

    class ItemFragment : PageFragment<GoodsListEntity.Goods>() {


        /**
         * Filled from the fragment arguments on each page request in getObservable, not when the
         * fragment is created.
         */
        private lateinit var searchKey: String;

        override fun initView() {
            super.initView()
            // Two goods per row.
            rv_goods.layoutManager = GridLayoutManager(context, 2)
            rv_goods.adapter = adapter
        }

        override fun createAdapter(sources: List<GoodsListEntity.Goods>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : CommonAdapter<GoodsListEntity.Goods>(context, R.layout.item_goods, sources) {
                override fun convert(holder: ViewHolder?, t: GoodsListEntity.Goods?, position: Int) {

                    val imgUrl = t?.goods_img;

                    DXImageLoader.load(imgUrl, holder?.getView<ImageView>(R.id.iv_img)!!)



                    initGoodsName(holder?.getView<TextView>(com.solvotra.beiyeji.R.id.tv_name)!!, t);


                    holder?.setText(R.id.tv_price, t?.app_price.toString())

                    holder?.setText(com.solvotra.beiyeji.R.id.tv_count, t?.sold_num)

                    // The listener closes over t for this position, so each cell opens the detail
                    // screen of its own goods.
                    holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            val intent = Intent(context, GoodsDetailActivity::class.java);
                            intent.putExtra("id", t?.goods_id);
                            startActivity(intent);
                        }

                    });
                }


                private fun initGoodsName(nameTv: TextView, t: GoodsListEntity.Goods?){
                    nameTv.setText(t?.goods_name);
                    // A flag equal to 1 asks for a badge, but only one badge is drawn, checked in
                    // the order pro, hot, new; for example, is_hot = 1 with is_new = 1 gives the
                    // hot badge.
                    if (t?.is_pro == 1 || t?.is_new == 1 || t?.is_hot == 1) {
                        // The leading character is replaced by the badge image
                        val str = "- " + t?.goods_name;
                        val style = SpannableString(str);
                        if (t?.is_pro == 1) {
                            // The span covers index 0 up to 1, which is just the "-" placeholder,
                            // so the space at index 1 stays as a gap between badge and name.
                            style.setSpan(ImageSpan(context, R.drawable.iv_pro), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else if (t?.is_hot == 1) {
                            style.setSpan(ImageSpan(context, R.drawable.iv_hot), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            style.setSpan(ImageSpan(context, R.drawable.iv_new), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                        nameTv.setText(style);
                    }

                }
            }
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<GoodsListEntity.Goods>>> {
            // A missing argument falls back to the key "0"; page is passed on as PageFragment
            // gives it.
            searchKey = arguments?.getString("id") ?: "0";
            val goods = RetrofitHelper.createService(context!!, Goods::class.java);
            // The cast gives the search call the return type that PageFragment expects from
            // getObservable.
            return goods.searchGoodsList(searchKey, page) as Observable<HttpResult<IPageData<GoodsListEntity.Goods>>>;
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
            return srl_pull;
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_goods_list_item;
        }
    }
}
