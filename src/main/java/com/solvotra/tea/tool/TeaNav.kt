/*
 * Turns numeric link types and common shortcuts into screen changes. navTo maps a type code and
 * one string to a screen, a web page or a login check. showHome and showArticle bring MainActivity
 * forward with an index extra. updateCartNum stores the cart count and then announces the change
 * by local broadcast. With a null Context every method does nothing, except type 3, which hands
 * the Context unchanged to SystemUtils.openWeb.
 */
package com.solvotra.tea.tool

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import com.code19.library.SystemUtils
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.ui.MainActivity
import com.solvotra.tea.ui.article.ArticleDetailActivity
import com.solvotra.tea.ui.cart.CartFragment
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.goods.GoodsListActivity
import com.solvotra.tea.ui.home.GetBonusActivity
import com.solvotra.tea.ui.me.AboutActivity
import com.solvotra.tea.ui.me.LoginActivity

object TeaNav {
    /**
     * The meaning of id depends on type: 1 is a goods id, 2 a link_url, 3 a web address, 4 an
     * article id, 5 an about-page id and 6 a coupon name; any other type is ignored.
     */
    fun navTo(context: Context?, type: Int, id: String) {
        when (type) {
            1 -> {
                val intent = Intent(context ?: return, GoodsDetailActivity::class.java)
                intent.putExtra("id", id)
                context?.startActivity(intent)
            }
            2 -> {
                val intent = Intent(context ?: return, GoodsListActivity::class.java)
                intent.putExtra("link_url", id);
                context?.startActivity(intent)
            }
            3 -> {
                SystemUtils.openWeb(context, id)
            }
            4 -> {
                context?.run {
                    startActivity(Intent(context, ArticleDetailActivity::class.java).putExtra("id", id))
                }
            }
            5 -> {
                context?.run {
                    startActivity(Intent(context, AboutActivity::class.java).putExtra("id", id))
                }
            }
            6 -> {
                context?.run {
                    // A logged-out user is sent to login instead. The return leaves navTo from
                    // inside the inline run block, so the coupon screen is not opened on that
                    // call.
                    if (!TeaCacheManage.getInstance(context).isLogin()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                        return
                    }
                    startActivity(Intent(context, GetBonusActivity::class.java).putExtra("name", id))
                }
            }
        }
    }

    fun showHome(context: Context?) {
        val intent = Intent(context ?: return, MainActivity::class.java)
        // CLEAR_TOP finishes the activities stacked above an existing MainActivity; showArticle
        // does the same but passes index 2.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("index", 0)
        context?.startActivity(intent)
    }

    fun showArticle(context: Context?) {
        val intent = Intent(context ?: return, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("index", 2)
        context?.startActivity(intent)
    }

    fun updateCartNum(context: Context?, num: Int) {
        context?.run {
            // The count is saved before the broadcast, so receivers that read it from the cache
            // already see the new value.
            TeaCacheManage.getInstance(context).cartCount = num
            LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(CartFragment.CART_COUNT_CHANGED_ACTION))
        }
    }
}
