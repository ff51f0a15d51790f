/*
 * Shows the privacy policy, or any article picked by an "id" extra, as HTML in a web view. It
 * reuses the about-us layout and sets a fixed title while loading. Without an id it calls
 * getUserPrivet; with one it calls getHtml(id). Both success handlers copy the fetched title and
 * content into the page.
 */
package com.solvotra.tea.ui.me

import android.view.View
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

class UserPrivetActivity : TeaBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.ativity_about_us
    }

    override fun initView() {
        super.initView()
        showLoading(findViewById<View>(R.id.web))
        findViewById<TitleBarView>(R.id.titleView).setTitle("隐私政策")
        // A null extra selects the privacy endpoint. Any other value, including an empty string,
        // is sent to getHtml unchanged.
        val id: String? = intent.getStringExtra("id")
        if(id == null){
            addRxCallWithErrorHandle(RetrofitHelper.createService(this,User::class.java).getUserPrivet(),object : BaseObserver<HttpResult<BuyHelpEntity>>(){
                // On error the loading state is cleared, the fixed title stays, and the web view
                // is left without content.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoading()
                    showToast(e.message?:"")
                }

                override fun onNext(t: HttpResult<BuyHelpEntity>) {
                    hideLoading()
                    // If the response has no article_info or title, the bar ends up empty instead
                    // of keeping the fixed title.
                    findViewById<TitleBarView>(R.id.titleView).setTitle(t.data?.article_info?.title?:"")
                    // The content may be null here when article_info is missing. It is still
                    // passed to the web view, with no base URL for resolving relative links.
                    findViewById<WebView>(R.id.web).loadDataWithBaseURL(null, t.data?.article_info?.content, "text/html", "UTF-8", null)
                }
            })
        }else{
            addRxCallWithErrorHandle(RetrofitHelper.createService(this,User::class.java).getHtml(id),object : BaseObserver<HttpResult<BuyHelpEntity>>(){
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoading()
                    showToast(e.message?:"")
                }

                override fun onNext(t: HttpResult<BuyHelpEntity>) {
                    hideLoading()
                    findViewById<TitleBarView>(R.id.titleView).setTitle(t.data?.article_info?.title?:"")
                    findViewById<WebView>(R.id.web).loadDataWithBaseURL(null, t.data?.article_info?.content, "text/html", "UTF-8", null)
                }
            })
        }


    }
}
