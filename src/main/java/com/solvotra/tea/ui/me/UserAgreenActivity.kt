/*
 * Fetches one HTML article from the User API and renders it with its title in a web view. If the
 * intent has an "id" extra, the article is loaded by that id through getHtml. Otherwise the
 * user-agreement endpoint is used. Both paths handle the result the same way.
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

class UserAgreenActivity : TeaBaseActivity() {


    override fun getLayoutId(): Int {
        return R.layout.ativity_about_us
    }

    override fun initView() {
        super.initView()
        // A fixed title is set before the request so the bar is not empty while loading. On
        // success it is replaced by the article's title, or by an empty string if the data,
        // article_info or title is null.
        showLoading(findViewById<View>(R.id.web))
        findViewById<TitleBarView>(R.id.titleView).setTitle("用户协议")
        val id: String? = intent.getStringExtra("id")
        // Only a missing extra selects the agreement endpoint. Any non-null id goes to getHtml,
        // even an empty one.
        if(id == null){
            addRxCallWithErrorHandle(RetrofitHelper.createService(this,User::class.java).getUserAgreen(),object :BaseObserver<HttpResult<BuyHelpEntity>>(){
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    // Both callbacks of each request clear the loading state. An error also shows
                    // its message as a toast, or an empty toast if there is none.
                    hideLoading()
                    showToast(e.message?:"")
                }

                override fun onNext(t: HttpResult<BuyHelpEntity>) {
                    hideLoading()
                    findViewById<TitleBarView>(R.id.titleView).setTitle(t.data?.article_info?.title?:"")
                    // The article HTML is passed as a string with null base and history URLs and
                    // decoded as UTF-8 text/html.
                    findViewById<WebView>(R.id.web).loadDataWithBaseURL(null, t.data?.article_info?.content, "text/html", "UTF-8", null)

                }
            })
        }else{
            addRxCallWithErrorHandle(RetrofitHelper.createService(this,User::class.java).getHtml(id),object :BaseObserver<HttpResult<BuyHelpEntity>>(){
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
