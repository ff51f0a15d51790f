/*
 * Loads an HTML article, putting its title in the title bar and its content in a WebView. Without
 * an "id" intent extra it requests getAboutUs, otherwise getHtml(id). Both observers handle the
 * response in the same way: they clear the loading state over the WebView and toast the error
 * message on failure.
 */
package com.solvotra.tea.ui.me

import android.webkit.WebView
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.widget.TitleBarView
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.BuyHelpEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User

class AboutActivity : TeaBaseActivity() {
    override fun initView() {
        super.initView()
        showLoading(findViewById(R.id.web))
        val id = intent.getStringExtra("id")
        // A missing extra selects the about-us article. Any non-null id, even an empty one, goes
        // to getHtml.
        if (id == null) {

            addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java).getAboutUs(), object : BaseObserver<HttpResult<BuyHelpEntity>>() {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoading()
                    showToast(e.message.orEmpty())
                }

                override fun onNext(t: HttpResult<BuyHelpEntity>) {
                    hideLoading()
                    // The elvis fallback gives the title bar an empty title when data or
                    // article_info is absent.
                    findViewById<TitleBarView>(R.id.titleView).setTitle(t.data?.article_info?.title
                            ?: "")
                    // The content is loaded as UTF-8 HTML with a null base URL, so it is not tied
                    // to any site origin.
                    findViewById<WebView>(R.id.web).loadDataWithBaseURL(null, t.data?.article_info?.content, "text/html", "UTF-8", null)
                }
            })

        } else {
            // This branch differs from the one above only in the request; the response handling is
            // the same.
            addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java).getHtml(id), object : BaseObserver<HttpResult<BuyHelpEntity>>() {
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoading()
                    showToast(e.message.orEmpty())
                }

                override fun onNext(t: HttpResult<BuyHelpEntity>) {
                    hideLoading()
                    findViewById<TitleBarView>(R.id.titleView).setTitle(t.data?.article_info?.title
                            ?: "")
                    findViewById<WebView>(R.id.web).loadDataWithBaseURL(null, t.data?.article_info?.content, "text/html", "UTF-8", null)
                }
            })

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.ativity_about_us
    }
}
