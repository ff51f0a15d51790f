/*
 * Fetches the user's bonuses once and shows them in a three-page pager. Pages are ordered
 * bonus_list, used_bonus_list, then timeout_bonus_list, each under the matching title. Each
 * BonusFragment receives its list through setData before the pager adapter is set, and builds its
 * RecyclerView from that list only when its own initView runs.
 */
package com.solvotra.tea.ui.me

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.code19.library.DateUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.solvotra.beiyeji.R as BeiyejiR
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.entity.BonusEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import kotlinx.android.synthetic.main.activity_bonus.*
import kotlinx.android.synthetic.main.fragment_bonus.*

class BonusActivity : TeaBaseActivity() {
    // Must stay in the same order as the fragments added in onNext, because getItem and
    // getPageTitle use the same position.
    val titles= arrayOf("可使用","已使用","已过期")
    // Filled only in onNext. getCount returns titles.size, which works because all three fragments
    // are added before the adapter is set.
    var fragments=ArrayList<BonusFragment>()

    override fun getLayoutId(): Int =R.layout.activity_bonus

    override fun initView() {
        super.initView()
        showLoading(vp_content)
        addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java).getBonus(),object : BaseObserver<HttpResult<BonusEntity>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(t: HttpResult<BonusEntity>) {
                hideLoading()
                var fragment1=BonusFragment()
                // The !! makes data and each of the three lists required. A null at any of them
                // throws here.
                fragment1.setData(t.data?.bonus_list!!)
                fragments.add(fragment1)
                var fragment2=BonusFragment()
                fragment2.setData(t.data?.used_bonus_list!!)
                fragments.add(fragment2)
                var fragment3=BonusFragment()
                fragment3.setData(t.data?.timeout_bonus_list!!)
                fragments.add(fragment3)
                vp_content.adapter=object :FragmentPagerAdapter(supportFragmentManager){
                    override fun getItem(position: Int): Fragment =fragments[position]

                    override fun getCount(): Int =titles.size

                    override fun getPageTitle(position: Int): CharSequence? =titles[position]

                }
                tab.setViewPager(vp_content)
                // With three pages, a limit of 3 keeps every page's fragment alive once created.
                vp_content.offscreenPageLimit=3
            }
        })
    }

    class BonusFragment : TeaBaseFragment() {
        private var list:List<BonusEntity.Bonus>?=null

        override fun getLayoutId(): Int =R.layout.fragment_bonus

        /**
         * Must run before this fragment's initView, since initView reads list once to build both
         * the adapter and the empty view.
         */
        fun setData(list: List<BonusEntity.Bonus>){
            this.list=list
        }

        override fun initView() {
            super.initView()
            rv_bonus.layoutManager=LinearLayoutManager(context)
            rv_bonus.adapter=object : CommonAdapter<BonusEntity.Bonus>(context,R.layout.item_bonus,list){
                override fun convert(holder: ViewHolder?, t: BonusEntity.Bonus?, position: Int) {
                    holder?.setText(R.id.tv_price,"￥${t?.type_money}")
                    holder?.setText(BeiyejiR.id.tv_name,t?.type_name)
                    holder?.setText(R.id.tv_desc,t?.bonus_description)
                    // Dates arrive in seconds
                    val start=DateUtils.formatDate(t?.start_date!!*1000)
                    val end=DateUtils.formatDate(t?.end_date!!*1000)
                    holder?.setText(R.id.tv_time,"$start - $end")
                }

            }
            // A null list and an empty list both show layout_empty. A non-empty list leaves the
            // visibility the layout defines.
            if(list==null||list?.size==0){
                layout_empty.visibility=View.VISIBLE
            }
        }

    }
}
