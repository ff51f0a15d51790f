/*
 * Builds a tabbed pager of article categories. The outer fragment fetches the category list and
 * copies each entry into cats. It then refreshes the pager adapter and binds the tab strip. The
 * adapter makes one ItemFragment per entry in cats, passes the cat_id as the "id" argument and
 * titles each tab with cat_name. Each ItemFragment is a paged list that requests its category's
 * articles one page at a time and opens an article through TeaNav when a row is tapped. Because
 * cats starts empty, the pager shows no pages until the request succeeds.
 */
package com.solvotra.tea.ui.article

import android.os.Bundle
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
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.entity.ArticleCatEntity
import com.solvotra.tea.entity.ArticleEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.tool.TeaNav
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_article.*
import kotlinx.android.synthetic.main.fragment_article_item.*

class ArticleFragment : TeaBaseFragment() {
    // Backs the pager adapter. Its order sets the tab order, and getItem and getPageTitle index
    // into it by position.
    var cats = ArrayList<ArticleCatEntity.Cat>()

    override fun initView() {
        super.initView()

        // The adapter is attached while cats is still empty, so getCount returns 0 until the
        // category request fills the list.
        vp_content.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                val fragment = ItemFragment()
                var bundle = Bundle()
                bundle.putString("id", cats[position].cat_id)
                fragment.arguments = bundle
                return fragment
            }

            override fun getCount(): Int {
                return cats.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return cats[position].cat_name
            }
        }

        showLoading(vp_content)
        val api = RetrofitHelper.createService(context!!, Api::class.java)
        addRxCallWithErrorHandle(api.getArticleCats(), object : BaseObserver<HttpResult<ArticleCatEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(t: HttpResult<ArticleCatEntity>) {
                hideLoading()

                // Each returned category is copied into a fresh Cat holding only its id and name.
                for (cat in t.data?.cat_list!!) {
                    addItemFragment(cat.cat_id, cat.cat_name)
                }

                // Runs before setViewPager so the tab strip is built from the filled list rather
                // than the empty one.
                vp_content.adapter?.notifyDataSetChanged()
                tab.setViewPager(vp_content)
                // Keeps every category page alive once created, so switching tabs does not rebuild
                // and reload a list. With 5 categories, up to 5 pages on each side of the current
                // one are retained.
                vp_content.offscreenPageLimit = cats.size
            }
        })
    }

    private fun addItemFragment(catId: String, catName: String) {
        var cat = ArticleCatEntity.Cat()
        cat.cat_id = catId
        cat.cat_name = catName
        cats.add(cat)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_article
    }


    // Provides the list view, adapter factory, per-page request and refresh layout that
    // PageFragment drives.
    class ItemFragment : PageFragment<ArticleEntity.Article>() {

        private lateinit var catId: String

        override fun initView() {
            super.initView()
            // Places the rows in a vertical list using the adapter held by PageFragment.
            rv_article.layoutManager = LinearLayoutManager(context)
            rv_article.adapter = adapter
        }

        override fun createAdapter(sources: List<ArticleEntity.Article>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object : CommonAdapter<ArticleEntity.Article>(context, R.layout.item_article, sources) {
                /**
                 * Fills one row from an article: image, title, description, tag, read count and
                 * comment count.
                 */
                override fun convert(holder: ViewHolder?, t: ArticleEntity.Article?, position: Int) {
                    DXImageLoader.load(t?.file_url!!, holder?.getView<ImageView>(R.id.iv_img)!!)
                    holder?.setText(com.solvotra.beiyeji.R.id.tv_name, t?.title)
                    holder?.setText(R.id.tv_desc, t?.description)
                    // The tag shows the category name after a "#", so "Green" becomes "#Green".
                    holder?.setText(R.id.tv_tag, "#" + t?.cat_name)
                    holder?.setText(R.id.tv_read_count, t?.news_click)
                    holder?.setText(R.id.tv_comment_count, t?.comment_count)

                    holder?.itemView?.setOnClickListener(object: View.OnClickListener{
                        override fun onClick(p0: View?) {
                            // Tapping a row passes the article id to TeaNav.navTo together with
                            // the fixed code 4.
                            TeaNav.navTo(context, 4, t!!.article_id)
                        }
                    })
                }
            }
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<ArticleEntity.Article>>> {
            // catId is read again from the arguments on every page request. It falls back to "0"
            // when the "id" argument is absent.
            catId = arguments?.getString("id") ?: "0"

            val api = RetrofitHelper.createService(context!!, Api::class.java)
            return api.getArticles(catId, page) as Observable<HttpResult<IPageData<ArticleEntity.Article>>>
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
            // The pull-to-refresh layout from this fragment's own layout is handed to
            // PageFragment.
            return srl_pull
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_article_item
        }
    }
}
