/*
 * Shows one article inside a WebView. It first asks the API for the article's link by id, then
 * sets up the WebView, loads that link and steers in-page navigation. Links starting with "http"
 * stay in the WebView. Those containing "goLogin" instead launch the login screen and re-run the
 * fetch when login returns RESULT_OK. Page script can call clickOnTopic through the "zt" bridge to
 * open a goods detail screen, and the back key walks the WebView history before leaving the
 * activity.
 */
package com.solvotra.tea.ui.article

import android.app.Activity
import android.content.Intent
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.ArticleDetailUrlEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.ui.goods.GoodsDetailActivity
import com.solvotra.tea.ui.me.LoginActivity
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_article_detail.*
import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

class ArticleDetailActivity : TeaBaseActivity() {
    override fun initView() {
        super.initView()

        getData()
    }

    /**
     * Runs at start and again after a successful login. Each run shows the loading view, sends the
     * request again, and reapplies the settings and client before loading the returned link.
     */
    fun getData() {
        showLoading(web)

        val api = RetrofitHelper.createService(this@ArticleDetailActivity, Api::class.java)
        // The article id is read from the launching intent's "id" extra.
        addRxCallWithErrorHandle(api.getArticleDetail(intent.getStringExtra("id")), object : BaseObserver<HttpResult<ArticleDetailUrlEntity>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(t: HttpResult<ArticleDetailUrlEntity>) {
                hideLoading()

                web.settings.allowContentAccess = true
                web.settings.javaScriptEnabled = true
                web.settings.allowFileAccess = true
                web.settings.domStorageEnabled = true
                web.settings.databaseEnabled = true
                // Makes this activity's @JavascriptInterface methods (here only clickOnTopic)
                // callable from page script under the name "zt".
                web.addJavascriptInterface(this@ArticleDetailActivity,"zt")

                web.webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        // A null URL or one not starting with "http" falls through to the default
                        // WebViewClient handling.
                        if (url != null && url.startsWith("http")) {
                            // A page asking for login opens the login screen and reloads once it succeeds
                            if (url.contains("goLogin")) {
                                RxActivityResult.on(this@ArticleDetailActivity).startIntent(Intent(this@ArticleDetailActivity, LoginActivity::class.java))
                                        .subscribe(object : Consumer<Result<ArticleDetailActivity>> {
                                            override fun accept(result: Result<ArticleDetailActivity>?) {
                                                if (result!!.resultCode() == Activity.RESULT_OK) {
                                                    getData()
                                                }
                                            }
                                        })
                                // Returning true stops the WebView from loading the goLogin URL
                                // itself.
                                return true
                            }
                            // Other http links load in this same WebView, so they join its back
                            // history that onBackPressed walks.
                            web.loadUrl(url)
                            return true
                        }
                        return super.shouldOverrideUrlLoading(view, url)
                    }
                }

                web.loadUrl(t.data?.link_url)
            }
        })
    }

    /**
     * Called from page script on a WebView-owned thread rather than the UI thread. It only builds
     * an intent carrying the id and starts the goods detail screen.
     */
    @JavascriptInterface
    fun clickOnTopic(id:String) {
        val intent = Intent(this,GoodsDetailActivity::class.java)
        intent.putExtra("id",id)
        startActivity(intent)
    }

    override fun onBackPressed() {
        // Back pages through the WebView history first and closes the activity only when no
        // earlier page remains.
        if (web.canGoBack())
            web.goBack()
        else
            super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_article_detail
    }
}
