/*
 * Builds a two-page tabbed screen: a ViewPager gets an adapter that serves a fixed pair of
 * fragments, with tab titles from the titles array, and a SlidingTabLayout is then bound to that
 * pager. Each page is a bare fragment that only supplies its layout.
 */
package com.solvotra.tea.ui.me

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.base.TeaBaseFragment

class FeedBackActivity : TeaBaseActivity() {

    val titles = arrayOf("反馈/建议", "我的回复")
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        super.initView()
        val fragments = arrayOf(FeedBackFragment(), ReplyFragment())

        val vp_content = findViewById<ViewPager>(R.id.vp_content)
        // A limit of 2 keeps both pages alive, so switching tabs never recreates either fragment.
        vp_content.offscreenPageLimit = 2

        vp_content.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getCount(): Int {
                // The page count comes from titles, so fragments must hold exactly as many entries
                // or getItem goes out of range.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }

        val mTabLayout = findViewById<SlidingTabLayout>(R.id.tab)

        // This finds the same pager again; the adapter is already set, so the tabs can read its
        // page titles.
        mTabLayout.setViewPager(findViewById<ViewPager>(R.id.vp_content))
    }

    class FeedBackFragment : TeaBaseFragment() {

        override fun getLayoutId(): Int {
            return R.layout.fragment_feedback
        }
    }


    class ReplyFragment : TeaBaseFragment() {

        override fun getLayoutId(): Int {
            return R.layout.fragment_bonus
        }
    }
}
