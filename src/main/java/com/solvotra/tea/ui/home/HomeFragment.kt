/*
 * Builds the home screen from one network request. initView covers the sv_content view with a
 * loading state and fetches the home data. The response then fills, in order, a banner carousel, a
 * single ad image, a category grid, a recommend list, an article list and a goods grid. Every tap
 * on an item calls TeaNav.navTo with a numeric target type and an id or link. Two annotated click
 * handlers open the full goods listing and the article section.
 */
package com.solvotra.tea.ui.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import butterknife.OnClick
import com.code19.library.DensityUtil
import com.coorchice.library.SuperTextView
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.common.dxlib.widget.ScaleImageView
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.entity.HomeEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.MainActivity
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class HomeFragment : TeaBaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView() {
        super.initView()
        // The loading state stays until one of the two observer callbacks runs, and both of them
        // call hideLoading first.
        showLoading(view!!.findViewById(R.id.sv_content))
        addRxCallWithErrorHandle(
                RetrofitHelper.createService(context!!, Api::class.java).getHomeData(),
                object : BaseObserver<HttpResult<HomeEntity>>() {
                    override fun onNext(t: HttpResult<HomeEntity>) {
                        hideLoading()
                        // Only bar_ads is passed as nullable, because initAD has its own branch
                        // for a missing ad.
                        initBanner(t.data?.focus_ads!!)
                        initAD(t.data?.bar_ads)
                        initCategory(t.data?.category_list!!)
                        initRecommend(t.data?.recommend_list!!)
                        initArticle(t.data?.article!!)
                        initGoods(t.data?.goods_list!!)
                    }

                    // On failure only the loading state is removed, so no section gets data or an
                    // adapter.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        hideLoading()
                    }
                })
    }

    /**
     * A present ad loads its pic into iv_ad and navigates by its own link_type and link_url on
     * tap. A null ad sets the view to GONE, so the layout leaves no empty slot for it.
     */
    private fun initAD(home_ht: HomeEntity.AD?) {
        if (home_ht != null) {
            DXImageLoader.load(home_ht.pic!!, view!!.findViewById<ScaleImageView>(R.id.iv_ad))
            view!!.findViewById<ScaleImageView>(R.id.iv_ad).setOnClickListener {
                TeaNav.navTo(context, home_ht.link_type, home_ht.link_url)
            }
        } else {
            view!!.findViewById<ScaleImageView>(R.id.iv_ad).visibility = View.GONE
        }
    }

    private fun initBanner(banners: List<HomeEntity.AD>) {
        // The card is sized as screen width minus 30dp, with height at a 294:157 ratio. For
        // example, on a 1080px screen at density 3, 30dp is 90px, so the width is 990 and the
        // height is 990*157/294 = 528 after integer division.
        var layoutParams = view!!.findViewById<CardView>(R.id.card_banner).layoutParams
        layoutParams.width = DensityUtil.getScreenW(context) - DensityUtil.dip2px(context, 30f)
        layoutParams.height = layoutParams.width * 157 / 294
        view!!.findViewById<CardView>(R.id.card_banner).layoutParams = layoutParams
        // The banner hands each element of the images list to displayImage as path. Only
        // HomeEntity.AD elements get an image and a click handler, and any other element leaves
        // the ImageView untouched.
        view!!.findViewById<Banner>(R.id.banner).setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                if (path is HomeEntity.AD) {
                    DXImageLoader.load(path.pic, imageView!!)
                    imageView.setOnClickListener {
                        TeaNav.navTo(context, path.link_type, path.link_url)
                    }
                }
            }
        })
        // The loader and images must be set before start(), which uses both to build the carousel
        // pages.
        view!!.findViewById<Banner>(R.id.banner).setImages(banners)
        view!!.findViewById<Banner>(R.id.banner).start()
    }

    private fun initCategory(categories: List<HomeEntity.Cat>) {
        // Turning off nested scrolling keeps the list from taking drag gestures itself, so an
        // enclosing scrolling parent moves it with the rest of the page.
        view!!.findViewById<RecyclerView>(R.id.rv_category).isNestedScrollingEnabled = false
        // Categories are laid out five per row.
        view!!.findViewById<RecyclerView>(R.id.rv_category).layoutManager =
                GridLayoutManager(context, 5)
        view!!.findViewById<RecyclerView>(R.id.rv_category).adapter =
                object : CommonAdapter<HomeEntity.Cat>(context, R.layout.item_home_category, categories) {
                    override fun convert(holder: ViewHolder?, t: HomeEntity.Cat?, position: Int) {
                        holder?.setText(R.id.tv_name, t?.cat_name)
                        DXImageLoader.load(t?.pic!!, holder?.getView(R.id.iv_icon)!!)
                        holder?.itemView?.setOnClickListener {
                            // Categories open target type 2 with their link_url. This is the same
                            // type goGoodsMore uses with "0".
                            TeaNav.navTo(context, 2, t.link_url)
                        }
                    }
                }
    }

    /**
     * Shows recommended goods in a vertical list, where a tap opens target type 1 with the item's
     * goods_id.
     */
    private fun initRecommend(recommends: List<HomeEntity.Recommend>) {
        view!!.findViewById<RecyclerView>(R.id.rv_recommend).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rv_recommend).layoutManager =
                LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_recommend).adapter =
                object : CommonAdapter<HomeEntity.Recommend>(context, R.layout.item_home_recommend, recommends) {
                    override fun convert(holder: ViewHolder?, t: HomeEntity.Recommend?, position: Int) {
                        DXImageLoader.load(t?.goods_img!!, holder?.getView(R.id.tv_img)!!)
                        holder.setText(R.id.tv_name, t.goods_name)
                        holder.setText(R.id.tv_desc, t.seller_note)
                        holder.setText(R.id.tv_price, t.app_price)
                        holder?.itemView?.setOnClickListener {
                            TeaNav.navTo(context, 1, t.goods_id)
                        }
                    }
                }
    }

    private fun initArticle(article: List<HomeEntity.Article>) {
        view!!.findViewById<RecyclerView>(R.id.rv_topic).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rv_topic).layoutManager =
                LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_topic).adapter =
                object : CommonAdapter<HomeEntity.Article>(context, R.layout.item_home_article, article) {
                    override fun convert(holder: ViewHolder?, t: HomeEntity.Article?, position: Int) {
                        // Article images load through SuperTextView's own setUrlImage with
                        // file_url instead of DXImageLoader.
                        holder?.getView<SuperTextView>(R.id.tv_img)?.setUrlImage(t?.file_url)
                        holder?.setText(R.id.tv_title, t?.title)
                        holder?.setText(R.id.tv_desc, t?.description)
                        holder?.itemView?.setOnClickListener {
                            // Articles open target type 4 with their article_id.
                            TeaNav.navTo(context, 4, t?.article_id!!)
                        }
                    }
                }
    }

    private fun initGoods(goods_list: List<HomeEntity.Goods>) {
        view!!.findViewById<RecyclerView>(R.id.rv_goods).isNestedScrollingEnabled = false
        view!!.findViewById<RecyclerView>(R.id.rv_goods).layoutManager =
                GridLayoutManager(context, 2)
        view!!.findViewById<RecyclerView>(R.id.rv_goods).adapter =
                object : CommonAdapter<HomeEntity.Goods>(context, R.layout.item_home_goods, goods_list) {
                    override fun convert(holder: ViewHolder?, t: HomeEntity.Goods?, position: Int) {
                        DXImageLoader.load(t?.goods_img!!, holder?.getView(R.id.iv_img)!!)
                        holder.setText(R.id.tv_name, t.goods_name)
                        holder.setText(R.id.tv_price, t.app_price)
                        // The sold count is shown after a fixed label text.
                        holder.setText(R.id.tv_count, "销量：" + t.sold_num)
                        // Goods use the same target type 1 and goods_id as the recommend list.
                        holder.itemView?.setOnClickListener {
                            TeaNav.navTo(context, 1, t.goods_id)
                        }
                    }
                }
    }

    /**
     * Both the text and the icon trigger the same handler, which opens target type 2 with "0" as
     * its argument.
     */
    @OnClick(R.id.tv_go_goods, R.id.iv_go_goods)
    fun goGoodsMore() {
        TeaNav.navTo(context, 2, "0")
    }

    @OnClick(R.id.tv_go_topic)
    fun goArticleMore() {
        // The host activity is cast to MainActivity to switch to its article section. The call is
        // skipped when the fragment has no activity.
        if (activity != null) {
            (activity as MainActivity).showArticle()
        }
    }
}
