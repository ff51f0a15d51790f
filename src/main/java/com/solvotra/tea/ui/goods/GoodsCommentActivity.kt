/*
 * Shows a paged list of comments on one goods item inside this activity's fl_content container.
 * The activity only hosts a CommentFragment, and the fragment fills in the PageFragment hooks.
 * getObservable loads the comments for a requested page, createAdapter binds each comment to a
 * row, and getRefreshLayout gives the pull-to-refresh view. The goods id is read from the hosting
 * activity's intent extra "id" on every page request.
 */
package com.solvotra.tea.ui.goods

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.common.dxlib.base.PageFragment
import com.common.dxlib.network.HttpResult
import com.common.dxlib.page.IPageData
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.beiyeji.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.GoodsDetailEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import io.reactivex.Observable

class GoodsCommentActivity:TeaBaseActivity() {


    override fun initView() {
        super.initView()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_content, CommentFragment())
                .commitAllowingStateLoss()
    }

    override fun getLayoutId(): Int =R.layout.activity_goods_comment



    class CommentFragment:PageFragment<GoodsDetailEntity.Comment>(){
        override fun initView() {
            super.initView()
            // Relies on the adapter property that PageFragment supplies, and on
            // fragment_article_item containing rv_article. view!! assumes the view already exists
            // when initView runs.
            view!!.findViewById<RecyclerView>(R.id.rv_article).layoutManager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.rv_article).adapter = adapter
        }

        override fun createAdapter(sources: List<GoodsDetailEntity.Comment>): RecyclerView.Adapter<RecyclerView.ViewHolder> {
          return object :CommonAdapter<GoodsDetailEntity.Comment>(context!!,R.layout.item_goods_comment,sources){
              override fun convert(holder: ViewHolder?, t: GoodsDetailEntity.Comment?, position: Int) {
                  // The !! on getView throws here if holder is null, before any of the safe-call
                  // setText lines run. A null comment passes a null avatar to loadCircle.
                  DXImageLoader.loadCircle(t?.avatar,holder?.getView(R.id.iv_user_img)!!)
                  holder?.setText(R.id.tv_user_name,t?.user_name)
                  holder?.setText(R.id.tv_user_level,t?.rank_name)
                  holder?.setText(R.id.tv_from,t?.region)
                  holder?.setText(R.id.tv_content,t?.user_comment)
              }

          }
        }

        override fun getObservable(page: Int): Observable<HttpResult<IPageData<GoodsDetailEntity.Comment>>> {
            // If the extra "id" is missing, "0" is sent as the goods id instead of failing.
            val id = activity?.intent?.getStringExtra("id")?:"0"
            // The response of getCommentList is cast to the paged result type that PageFragment
            // works with.
            return RetrofitHelper.createService(context!!,Goods::class.java)
                    .getCommentList(id,page) as Observable<HttpResult<IPageData<GoodsDetailEntity.Comment>>>
        }

        override fun getRefreshLayout(): SmartRefreshLayout {

           return view!!.findViewById<SmartRefreshLayout>(R.id.srl_pull)
        }

        override fun getLayoutId(): Int =R.layout.fragment_article_item
    }
}
