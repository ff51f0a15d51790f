/*
 * Shows goods grouped by category, with one pager page and one tab for each category. initView
 * first installs a FragmentPagerAdapter that reads cats. It then requests the category list and
 * appends each entry through addItemFragment. After that it refreshes the pager, binds the
 * SlidingTabLayout and selects the tab matching the "link_url" intent extra. Each page is an
 * ItemFragment that loads that category's goods page by page in a two-column grid. The title bar
 * shows the name of the selected category.
 */
package com.solvotra.tea.ui.goods

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.View
import android.widget.TextView
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.base.PageFragment
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.utils.DXImageLoader
import com.common.dxlib.widget.TitleBarView
import com.flyco.tablayout.SlidingTabLayout
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.GoodsListEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import io.reactivex.Observable

class GoodsListActivity: TeaBaseActivity() {

    /**
     * Each index here is a pager position and a tab position. The list is only appended to, so
     * categories keep the order in which they were loaded.
     */
    var cats = ArrayList<GoodsListEntity.Cat>()


    override fun initView() {
        super.initView()
        // The adapter is set before any data arrives, so getCount is 0 until onNext fills cats and
        // calls notifyDataSetChanged.
        findViewById<ViewPager>(R.id.vp_content).adapter =object : FragmentPagerAdapter(supportFragmentManager){
            override fun getItem(position: Int): Fragment {
                val bundle = Bundle()
                // The category's link_url becomes the fragment's "id" argument, which ItemFragment
                // sends as the category in its goods request.
                bundle.putString("id",cats[position]?.link_url)

                val fragment = ItemFragment()
                fragment.arguments = bundle

                return fragment
            }

            override fun getCount(): Int =cats.size
            override fun getPageTitle(position: Int): CharSequence? {
                return cats[position]?.cat_name
            }
        }
        showLoading(findViewById(R.id.vp_content))
        // Uses the same endpoint as ItemFragment, with category "0" and page 1, and reads only
        // cat_list from the reply.
        addRxCallWithErrorHandle(RetrofitHelper.createService(this,Goods::class.java)
                .getGoodsList("0",1),object : BaseObserver<HttpResult<GoodsListEntity?>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(t: HttpResult<GoodsListEntity?>) {
                hideLoading()

                // If data or cat_list is null, the !! throws here after the loading view is
                // already hidden.
                t.data?.cat_list!!.forEach {
                    addItemFragment(it.link_url,it.cat_name)

                }
                 // Must come after cats is filled so that getCount and getPageTitle see the new
                 // categories.
                 findViewById<ViewPager>(R.id.vp_content).adapter?.notifyDataSetChanged()
                // Clearing first removes any page listeners added earlier before the title
                // listener is attached.
                findViewById<ViewPager>(R.id.vp_content).clearOnPageChangeListeners()
                findViewById<ViewPager>(R.id.vp_content).addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    }

                    override fun onPageSelected(position: Int) {
                        findViewById<TitleBarView>(R.id.titleView).setTitle(cats[position].cat_name)
                    }

                })

                // Bound after the data refresh so the tabs are built from the filled titles.
                findViewById<SlidingTabLayout>(R.id.tab).setViewPager(findViewById(R.id.vp_content))
                findViewById<SlidingTabLayout>(R.id.tab).setCurrentTab(findIndex(),false)
                // If cat_list came back empty, there is no tab and the title stays as it is.
                cats.getOrNull(findIndex())?.let { findViewById<TitleBarView>(R.id.titleView).setTitle(it.cat_name) }
            }
        })
    }

    /**
     * Linear search over cats. For example, with link_urls ["a","b","c"] and the extra "b", it
     * returns 1. A missing extra or no match gives 0, and duplicate link_urls return the first
     * match.
     */
    fun findIndex():Int{
        val link_url = intent.getStringExtra("link_url")
        for (index in 0 until cats.size){
            if(cats[index].link_url == link_url){
                return index
            }
        }
        return 0
    }

    /**
     * Only records the category. The fragment for it is created later, when the pager calls
     * getItem.
     */
    fun addItemFragment( catId:String,catName:String){
        val cat = GoodsListEntity.Cat()
        cat.link_url = catId
        cat.cat_name =catName
        cats.add(cat)
    }



    class ItemFragment:PageFragment<GoodsListEntity.Goods>(){

        /**
         * Set only in getObservable, once for every page request.
         */
        private lateinit var catId:String
        override fun initView() {
            super.initView()
            view!!.findViewById<RecyclerView>(R.id.rv_goods).layoutManager = GridLayoutManager(context,2)
            view!!.findViewById<RecyclerView>(R.id.rv_goods).adapter = adapter
        }

        override fun createAdapter(sources: List<GoodsListEntity.Goods>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
            return object :CommonAdapter<GoodsListEntity.Goods>(context,R.layout.item_goods,sources){

                override fun convert(holder: ViewHolder?, t: GoodsListEntity.Goods?, position: Int) {
                    // getView(...)!! throws if holder is null.
                    DXImageLoader.load(t?.goods_img,holder?.getView(R.id.iv_img)!!)
                    holder?.setText(R.id.tv_name,t?.goods_name)
                    // Overwrites the plain name set on the line above whenever a badge applies.
                    initGoodsName(holder?.getView(R.id.tv_name)!!,t)
                    holder?.setText(R.id.tv_price,t?.app_price)
                    // A null item shows as "销售:null".
                    holder?.setText(R.id.tv_count,"销售:"+t?.sold_num)
                    holder?.itemView?.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Tapping a cell opens GoodsDetailActivity with goods_id in the extra
                            // "id".
                            val intent = Intent(context,GoodsDetailActivity::class.java)
                            intent.putExtra("id",t?.goods_id)
                            startActivity(intent)
                        }
                    })
                }

                /**
                 * Badge priority is pro, then hot, then new. For example, is_hot=1 and is_new=1
                 * with the name "Tea" gives "- Tea" with the hot icon drawn over the "-". The span
                 * covers only index 0, and the space keeps the icon apart from the name. With no
                 * flag set, the plain name stays.
                 */
                private fun initGoodsName(nameTv: TextView, t: GoodsListEntity.Goods?) {
                    nameTv.text =t?.goods_name

                    if(t!=null&&(t.is_pro==1||t.is_new==1||t.is_hot==1)){
                        val str = "- "+t.goods_name
                        val spannableString = SpannableString(str)
                        if (t.is_pro==1){
                            val imageSpan = ImageSpan(context,R.drawable.iv_pro)
                            spannableString?.setSpan(imageSpan,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }else if(t.is_hot==1){
                            val imageSpan = ImageSpan(context,R.drawable.iv_hot)
                            spannableString?.setSpan(imageSpan,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }else{
                            val imageSpan = ImageSpan(context,R.drawable.iv_new)
                            spannableString?.setSpan(imageSpan,0,1,Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                        }

                        nameTv?.setText(spannableString)
                    }
                }
            }
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<GoodsListEntity.Goods>>> {

            // A missing "id" argument falls back to "0", the same category value the activity uses
            // for its own request.
            catId = arguments?.getString("id")?:"0"
           return RetrofitHelper.createService(context!!,Goods::class.java)
                   .getGoodsList(catId,page) as Observable<HttpResult<IPageData<GoodsListEntity.Goods>>>
        }

        override fun getRefreshLayout(): SmartRefreshLayout {
           return view!!.findViewById<SmartRefreshLayout>(R.id.srl_pull)
        }

        /**
         * Only makes layout_empty visible. Nothing in this fragment hides it again.
         */
        override fun showEmptyPage() {
            view!!.findViewById<View>(R.id.layout_empty).visibility = View.VISIBLE
        }


        override fun getLayoutId(): Int =R.layout.fragment_goods_list_item
    }


    override fun getLayoutId(): Int =R.layout.activity_goods_list
}
