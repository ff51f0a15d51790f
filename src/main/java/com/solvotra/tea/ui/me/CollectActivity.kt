/*
 * Shows the user's saved goods and saved articles as two swipeable tabs, each backed by a paged
 * list fragment. The activity pairs a fixed title array with two fragments in a pager adapter, and
 * the tab strip is bound to that pager. Each fragment supplies its page request, layout and
 * refresh view to PageFragment and builds a row adapter. Tapping a row opens the item, and tapping
 * its close button sends a collection request; on success the row is removed locally and the empty
 * view is shown once the list is exhausted.
 */
package com.solvotra.tea.ui.me

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.common.dxlib.base.BaseObserver
import com.common.dxlib.base.PageFragment
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.utils.DXImageLoader
import com.coorchice.library.SuperTextView
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.GoodsCollectionEntity
import com.solvotra.tea.entity.HomeEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.tool.TeaNav
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_collect.*
import kotlinx.android.synthetic.main.fragment_article_item.*

class CollectActivity : TeaBaseActivity() {
    // Tab titles by index; their order must match the fragment list in initView, since getCount
    // and getPageTitle read this array while getItem reads the fragments.
    var titles = arrayOf("商品", "文章")


    override fun initView() {
        super.initView()
        // Index 0 is goods and index 1 is articles, matching titles; a third title without a third
        // fragment would make getItem throw.
        val fragments = arrayListOf<PageFragment<*>>(GoodsCollectionFragment(), ArticleCollectionFragment())
        vp_content.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
        // Bound after the adapter is set so the tab strip can read the page count and titles from
        // it.
        tab.setViewPager(vp_content)

    }


    // Goods tab; PageFragment drives paging through getObservable and receives its row adapter
    // from createAdapter.
    class GoodsCollectionFragment : PageFragment<GoodsCollectionEntity.Goods>() {

        override fun initView() {
            super.initView()
            // Uses the adapter field inherited from PageFragment, which this view attaches to the
            // list.
            rv_article.layoutManager = LinearLayoutManager(context)
            rv_article.adapter = adapter
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<GoodsCollectionEntity.Goods>>> {
            // The service result is cast to the paged type PageFragment expects, and the page
            // number is passed through unchanged.
            return RetrofitHelper.createService(context!!, User::class.java).getGoodsCollectionData(page)
                    as Observable<HttpResult<IPageData<GoodsCollectionEntity.Goods>>>
        }

        override fun showEmptyPage() {
            showEmpty()
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
            return srl_pull
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_article_item
        }

        /**
         * Rows bind name, price, image, an open-on-tap listener and a remove button; listeners are
         * reattached on every bind, so each one captures the row's current item.
         */
        override fun createAdapter(sources: List<GoodsCollectionEntity.Goods>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : CommonAdapter<GoodsCollectionEntity.Goods>(context!!, R.layout.item_collect_goods, sources) {
                override fun convert(holder: ViewHolder?, t: GoodsCollectionEntity.Goods?, position: Int) {
                    holder?.setText(R.id.tv_name, t?.goods_name)
                    holder?.setText(R.id.tv_price, "￥${t?.app_price}")
                    DXImageLoader.load(t?.goods_img!!, holder!!.getView<ImageView>(R.id.iv_img))
                    holder.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Opens the goods detail screen keyed by goods_id, using the same
                            // navigation helper as the article tab but with a different first
                            // argument.
                            TeaNav.navTo(context, 1, t.goods_id)
                        }
                    })

                    holder.setOnClickListener(R.id.iv_close, object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Sends the un-collect request for this row's rec_id; the list changes
                            // only after the server answers in onNext.
                            addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, User::class.java)
                                    .collection(0, t.rec_id!!, 0), object : BaseObserver<HttpResult<Any>>() {
                                override fun onNext(ret: HttpResult<Any>) {
                                    showToast(ret.message ?: "")
                                    // The index is looked up before removal because
                                    // notifyItemRemoved needs the old position; for example,
                                    // removing the third of five rows notifies position 2 and
                                    // leaves four rows.
                                    var index = datas.indexOf(t)
                                    datas.remove(t)
                                    notifyItemRemoved(index)
                                    // When the last row is removed, the empty view replaces the
                                    // list without reloading it.
                                    if (datas.size == 0) {
                                        showEmpty()
                                    }
                                }

                                // Left empty, so a failed request keeps the row visible.
                                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                                }
                            })
                        }
                    })
                }
            }
        }
    }


    // Article tab, built like the goods tab with article-specific types, layout, navigation target
    // and collection arguments.
    class ArticleCollectionFragment : PageFragment<HomeEntity.Article>() {

        override fun initView() {
            super.initView()
            rv_article.layoutManager = LinearLayoutManager(context)
            rv_article.adapter = adapter
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<HomeEntity.Article>>> {
            return RetrofitHelper.createService(context!!, User::class.java).getArticleCollectionData(page)
                    as Observable<HttpResult<IPageData<HomeEntity.Article>>>
        }

        override fun showEmptyPage() {
            showEmpty()
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
            return srl_pull
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_article_item
        }

        override fun createAdapter(sources: List<HomeEntity.Article>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : CommonAdapter<HomeEntity.Article>(context, R.layout.item_collect_article, sources) {
                override fun convert(holder: ViewHolder?, t: HomeEntity.Article?, position: Int) {
                    holder?.setText(R.id.tv_name, t?.title)
                    // The article image is loaded into a SuperTextView from file_url instead of
                    // going through DXImageLoader.
                    holder!!.getView<SuperTextView>(R.id.iv_img)
                            .setUrlImage(t?.file_url)
                    holder.itemView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            // Opens the article keyed by article_id.
                            TeaNav.navTo(context, 4, t?.article_id!!)
                        }
                    })

                    holder.setOnClickListener(R.id.iv_close, object : View.OnClickListener {
                        override fun onClick(p0: View?) {
                            addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, User::class.java)
                                    .collection(1, t?.rec_id!!, 0), object : BaseObserver<HttpResult<Any>>() {
                                override fun onNext(ret: HttpResult<Any>) {
                                    showToast(ret.message ?: "")
                                    // Index taken before remove so the adapter animates the
                                    // correct position.
                                    var index = datas.indexOf(t)
                                    datas.remove(t)
                                    notifyItemRemoved(index)
                                    if (datas.size == 0) {
                                        showEmpty()
                                    }
                                }

                                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                                }
                            })
                        }
                    })
                }
            }
        }
    }

    // Activity layout holding the vp_content pager and the tab strip.
    override fun getLayoutId(): Int {
        return R.layout.activity_collect

    }
}
