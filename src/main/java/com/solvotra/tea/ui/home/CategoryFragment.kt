/*
 * Shows a vertical list of categories loaded from the server, together with a search box. initView
 * starts the category request with a loading view over sv_content and wires up the search field.
 * The list's layout manager and adapter are set only once a response arrives. Tapping a category
 * opens GoodsListActivity with that category's link_url, and a search action opens
 * SearchGoodsListActivity with the trimmed query.
 */
package com.solvotra.tea.ui.home

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.code19.library.SystemUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseFragment
import com.solvotra.tea.entity.HomeEntity
import com.solvotra.tea.http.Api
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.ui.goods.GoodsListActivity
import com.solvotra.tea.ui.goods.SearchGoodsListActivity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_category.*

class CategoryFragment : TeaBaseFragment() {
    override fun initView() {
        super.initView()
        showLoading(sv_content)
        addRxCallWithErrorHandle(RetrofitHelper.createService(context!!, Api::class.java)
                .getCategoryData(), object : BaseObserver<HttpResult<List<HomeEntity.Cat>>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // On failure the loading view is removed and the list is left with no adapter.
                hideLoading()
            }

            override fun onNext(t: HttpResult<List<HomeEntity.Cat>>) {
                hideLoading()
                // Nested scrolling is turned off so the list does not run its own nested scroll
                // inside its parent.
                rv_category.isNestedScrollingEnabled = false
                rv_category.layoutManager = LinearLayoutManager(context)
                // Categories whose link_url is "0" are not listed
                val data = ArrayList<HomeEntity.Cat>()
                // A successful response must carry a non-null data list, or the !! throws here.
                for (cat in t.data!!) {
                    if (cat.link_url != "0") {
                        data.add(cat)
                    }
                }
                rv_category.adapter = object : CommonAdapter<HomeEntity.Cat>(context, R.layout.item_category, data) {
                    override fun convert(holder: ViewHolder?, t: HomeEntity.Cat?, position: Int) {
                        // pic must be non-null here, and the later reads of t.cat_name, t.en and
                        // t.link_url rely on the smart cast that follows this !!.
                        val imgUrl = t?.pic!!;
                        DXImageLoader.load(imgUrl, holder?.getView(R.id.iv_img)!!)
                        holder?.setText(com.solvotra.beiyeji.R.id.tv_name, t.cat_name);
                        holder?.setText(R.id.tv_desc, t.en);

                        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(p0: View?) {
                                var intent: Intent = Intent(context, GoodsListActivity::class.java);
                                intent.putExtra("link_url", t.link_url)
                                startActivity(intent)
                            }
                        })
                    }
                }
            }
        })
        edt_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {

            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action is handled; returning true consumes it, and any other
                // action returns false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val searchKey = edt_search.text.toString().trim()
                    // Empty or whitespace-only input opens nothing, but the keyboard is still
                    // closed below.
                    if (!TextUtils.isEmpty(searchKey)) {
                        startActivity(Intent(context, SearchGoodsListActivity::class.java).putExtra("searchKey", searchKey))
                    }
                    SystemUtils.closeSoftInputMethod(context, edt_search)
                    return true;
                }
                return false;
            }
        });
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_category
    }
}
