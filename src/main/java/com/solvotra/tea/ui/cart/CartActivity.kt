/*
 * Opens the cart screen by placing a CartFragment into fl_content, with the boolean argument
 * "isActivity" set to true. The fragment is added once, when the view is first set up.
 */
package com.solvotra.tea.ui.cart

import android.os.Bundle
import com.solvotra.beiyeji.R
import com.solvotra.tea.base.TeaBaseActivity

class CartActivity:TeaBaseActivity() {


    override fun initView() {
        super.initView()
        val cartFragment = CartFragment()
        val bundle = Bundle()
        bundle.putBoolean("isActivity",true)

        cartFragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_content,cartFragment)
                .commitAllowingStateLoss()

    }

    override fun getLayoutId(): Int =R.layout.activity_cart
}
