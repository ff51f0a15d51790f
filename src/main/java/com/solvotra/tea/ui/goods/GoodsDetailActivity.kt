/*
 * Shows one product's detail screen. It loads the goods record named by the "id" intent extra,
 * saves it to browsing history, and fills a RecyclerView: a header holds the banner, name, price,
 * first comment, parameters and an optional promotion countdown, and the rows below are
 * description images. The `data` field stays null until that load succeeds, and add-to-cart, buy,
 * favourite and commit all do nothing while it is null. Add-to-cart and buy open the same spec
 * dialog after setting `action`, and commit, the dialog's callback, reads `action` to either post
 * to the cart or open the order screen. The cart badge is refreshed on init, on resume and after
 * each successful add, and the countdown timer is cancelled on destroy.
 */
package com.solvotra.tea.ui.goods

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import butterknife.OnClick

import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.DXImageLoader
import com.common.dxlib.widget.CenterAlignImageSpan
import com.coorchice.library.SuperTextView
import com.solvotra.easymob.ui.ChatActivity
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.cache.TeaCacheManage
import com.solvotra.tea.db.BrowserHistoryDb
import com.solvotra.tea.entity.BuyActionGoods
import com.solvotra.tea.entity.GoodsDetailEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.Goods
import com.solvotra.tea.http.api.User
import com.solvotra.tea.tool.TeaNav
import com.solvotra.tea.ui.cart.CartActivity
import com.solvotra.tea.ui.order.OrderActivity
import com.solvotra.tea.widget.GoodsAttrDialog
import com.solvotra.tea.widget.GoodsSpecDialog
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper

import org.json.JSONObject

class GoodsDetailActivity : TeaBaseActivity(), GoodsSpecDialog.IActionListener {

    /**
     * Chosen flow for the shared spec dialog: 0 adds to cart, 1 buys at once; it must be set
     * before the dialog is shown because commit reads it afterwards.
     */
    private var action = 0
    /**
     * Loaded detail, null until the request succeeds; fav also updates its collection fields in
     * place.
     */
    internal var data: GoodsDetailEntity? = null
    /**
     * Built on first tap and reused, so it keeps the arguments bundle it was first given.
     */
    internal var paramDialog: GoodsAttrDialog? = null
    /**
     * Built once and reused by both addCart and buy; this activity is its listener, so its result
     * arrives in commit.
     */
    private var specDialog: GoodsSpecDialog? = null
    /**
     * Set only when an active promotion is shown; cancelled in onDestroy.
     */
    internal var timer: CountDownTimer? = null
    /**
     * Unit sizes in milliseconds for updateTimeView: a day is 86,400,000, which still fits in an
     * Int.
     */
    private val day = (1000 * 60 * 60 * 24)
    private val hour = (1000 * 60 * 60)
    private val min = 1000 * 60

    /**
     * Shows a loading state over the list and refreshes the badge before the detail request goes
     * out; all header content is built in onNext.
     */
    override fun initView() {
        super.initView()
        showLoading(findViewById<RecyclerView>(R.id.rv_detail))
        updateCartCount()

        addRxCallWithErrorHandle(
            RetrofitHelper.createService(this, Goods::class.java)
                .getGoodsDetail(intent.getStringExtra("id")),
            object :
                BaseObserver<HttpResult<GoodsDetailEntity>>() {
                // A null message becomes an empty toast; loading is hidden either way so the
                // screen is not left spinning.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showToast(e.message ?: "")
                    hideLoading()
                }

                override fun onNext(t: HttpResult<GoodsDetailEntity>) {
                    hideLoading()
                    // Stored before anything else in this callback, because the comment block and
                    // the click handlers below read `data`.
                    data = t.data
                    BrowserHistoryDb.getInstance(this@GoodsDetailActivity).insert(data)
                    // Each row is one description image URL loaded into iv_img.
                    val adapter = object : CommonAdapter<String>(
                        this@GoodsDetailActivity,
                        R.layout.item_goods_detail,
                        t.data?.goods_description
                    ) {
                        override fun convert(
                            holder: ViewHolder?,
                            t: String?,
                            position: Int
                        ) {
                            DXImageLoader.load(t!!, holder?.getView<ImageView>(R.id.iv_img)!!)
                        }
                    }
                    // The wrapper puts the inflated header at position 0, ahead of the image rows.
                    val wrapper = HeaderAndFooterWrapper<String>(adapter)
                    findViewById<RecyclerView>(R.id.rv_detail).layoutManager =
                        LinearLayoutManager(this@GoodsDetailActivity)
                    // Inflated with the RecyclerView as parent but not attached, so its layout
                    // params are built for the list while the wrapper does the adding.
                    val headV = LayoutInflater.from(this@GoodsDetailActivity)
                        .inflate(
                            R.layout.layout_goods_detail_header,
                            findViewById<RecyclerView>(R.id.rv_detail),
                            false
                        )
                    wrapper.addHeaderView(headV)
                    // Opens the comment list for this product by its goods_id.
                    headV.findViewById<TextView>(R.id.tv_goComment)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                startActivity(
                                    Intent(
                                        this@GoodsDetailActivity,
                                        GoodsCommentActivity::class.java
                                    ).putExtra("id", t.data?.goods_info?.goods_id)
                                )
                            }

                        })


                    val banner = headV.findViewById<Banner>(R.id.banner)
                    // The banner hands each gallery entry over as Any, so the loader casts it to
                    // String before loading.
                    banner.setImageLoader(object : ImageLoader() {
                        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
                            DXImageLoader.load(path as String, imageView!!)
                        }
                    })
                    banner.setImages(t.data?.goods_gallery)
                    banner.start()

                    val nameTv = headV.findViewById<TextView>(R.id.tv_name)
                    val priceTv = headV.findViewById<TextView>(R.id.tv_price)
                    // May replace the plain name with a badge-prefixed span set in initGoodsName.
                    initGoodsName(nameTv, t)
                    priceTv.text = t.data?.goods_info?.app_price
                    headV.findViewById<TextView>(R.id.tv_sale).text =
                        "销售${t.data?.goods_info?.sold_num}件"

                    val commentGroup = headV.findViewById<Group>(R.id.group_comment)
                    val commentCountTv = headV.findViewById<TextView>(R.id.tv_commit_count)
                    val userLevelTv = headV.findViewById<TextView>(R.id.tv_user_level)
                    val userNameTv = headV.findViewById<TextView>(R.id.tv_user_name)
                    val commentTv = headV.findViewById<TextView>(R.id.tv_comment)

                    // Only the first comment is previewed; the whole comment group is hidden when
                    // the list is null or empty.
                    if (t.data?.comment_list == null || t.data?.comment_list?.size == 0) {
                        commentGroup.visibility = View.GONE
                    } else {
                        commentCountTv.text = "评价(${t.data?.comment_count})"
                        // `data` was just set to t.data, so these reads use the same list checked
                        // above.
                        DXImageLoader.loadCircle(data!!.comment_list!![0].avatar, headV.findViewById(R.id.iv_user_img))
                        userLevelTv.text = data!!.comment_list!![0].rank_name
                        userNameTv.text = data!!.comment_list!![0].user_name
                        commentTv.text = data!!.comment_list!![0].user_comment
                    }

                    // Attached only after the header is filled, so the first layout already shows
                    // the header content.
                    findViewById<RecyclerView>(R.id.rv_detail).adapter = wrapper

                    // The spec row starts the add-to-cart flow, the same one as the bottom button.
                    headV.findViewById<TextView>(R.id.tv_spec)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                addCart()
                            }

                        })
                    // The parameters row is shown only when goods_params has at least one entry.
                    if (t.data?.goods_params==null||t.data?.goods_params?.size!! <=0){
                        headV.findViewById<Group>(R.id.group_params).visibility=View.GONE
                    }else{
                        headV.findViewById<Group>(R.id.group_params).visibility=View.VISIBLE
                    }

                    headV.findViewById<TextView>(R.id.tv_params)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // The dialog gets the whole detail as a Parcelable under "detail".
                                if (paramDialog == null) {
                                    paramDialog = GoodsAttrDialog()
                                    val bundle = Bundle()
                                    bundle.putParcelable("detail", t.data!!)
                                    paramDialog?.arguments = bundle
                                }
                                paramDialog?.show(supportFragmentManager, "attr")
                            }

                        })
                    // Promotion view is used only when is_pro is 1 and the end date is after the
                    // start date; the dates are in seconds, as the comparison with
                    // currentTimeMillis/1000 below shows.
                    if (t.data!=null && t.data!!.goods_info!=null &&t.data!!.goods_info!!.is_pro==1 &&
                        t.data!!.goods_info!!.promote_end_date - t.data!!.goods_info!!.promote_start_date>0){
                        headV?.findViewById<TextView>(R.id.tv_promotion_price)?.text=t.data!!.goods_info!!.promote_price.toString()
                        headV?.findViewById<TextView>(R.id.tv_promotion_market_price)?.text=t.data!!.goods_info!!.market_price.toString()
                        // Assigning flags this way sets strike-through as the only paint flag,
                        // marking the market price as crossed out.
                        headV?.findViewById<TextView>(R.id.tv_promotion_market_price)?.paint?.flags=
                                Paint.STRIKE_THRU_TEXT_FLAG
                        headV?.findViewById<TextView>(R.id.tv_promotion_sale_count)?.text="已售"+t.data!!.goods_info!!.sold_num
                        headV?.findViewById<View>(R.id.timer_layout)?.visibility=View.VISIBLE
                        // The normal price, sale count and unit are hidden, and the constraints
                        // are rewired so the name sits under timer_layout and v_spec under the
                        // name, closing the gap they leave.
                        headV.findViewById<TextView>(R.id.tv_price).visibility=View.GONE
                        headV.findViewById<TextView>(R.id.tv_sale).visibility=View.GONE
                        headV.findViewById<TextView>(R.id.tv_price_unit).visibility=View.GONE
                        var params=nameTv.layoutParams as ConstraintLayout.LayoutParams
                        params.topToBottom=R.id.timer_layout
                        nameTv.layoutParams=params
                        var params2=headV.findViewById<View>(R.id.v_spec).layoutParams as ConstraintLayout.LayoutParams
                        params2.topToBottom=R.id.tv_name
                        headV.findViewById<View>(R.id.v_spec).layoutParams=params2

                        // Seconds left in the promotion: an end of 1,000,100 with now at 1,000,000
                        // gives 100, so the timer runs for 100,000 ms.
                        var endTime=t.data!!.goods_info!!.promote_end_date - System.currentTimeMillis()/1000
                        // The countdown length is the time left, the promotion's end less now, in
                        // seconds (multiplied by 1000 for milliseconds). It ticks once per second.
                        timer=object:CountDownTimer(endTime*1000,1000){
                            override fun onFinish() {
                            }

                            // Each one-second tick redraws the day, hour, minute and second fields
                            // from the remaining time.
                            override fun onTick(millisUntilFinished: Long) {
                                updateTimeView(headV,millisUntilFinished)
                            }

                        }
                        timer!!.start()
                    }

                    // The favourite icon matches is_collection on load; fav keeps it in step after
                    // later toggles.
                    if (t.data?.goods_info?.is_collection==1){
                        findViewById<SuperTextView>(R.id.tv_fav).setDrawable(R.drawable.g_fav_on)
                    }else{
                        findViewById<SuperTextView>(R.id.tv_fav).setDrawable(R.drawable.g_fav)
                    }
                }

            })
    }

    /**
     * Reads the cached cart count; at zero the badge becomes INVISIBLE, so it keeps its space in
     * the layout.
     */
    private fun updateCartCount() {
        findViewById<SuperTextView>(R.id.tv_cart_count).text =
            TeaCacheManage.getInstance(this).cartCount.toString()
        if (TeaCacheManage.getInstance(this).cartCount == 0) {
            findViewById<SuperTextView>(R.id.tv_cart_count).visibility = View.INVISIBLE
        } else {
            findViewById<SuperTextView>(R.id.tv_cart_count).visibility = View.VISIBLE
        }
    }

    /**
     * Sets the plain name, then, if the goods is flagged, swaps in a copy whose first character is
     * covered by a badge image. Priority is pro, then hot, then new, so only one badge is shown;
     * with none of the three flags, the first when returns early and leaves the plain name.
     */
    internal fun initGoodsName(nameTv: TextView, t: HttpResult<GoodsDetailEntity>) {
        nameTv.text = t.data?.goods_info?.goods_name
        when {
            t.data?.goods_info?.is_pro == 1 -> {

            }
            t.data?.goods_info?.is_hot == 1 -> {

            }
            t.data?.goods_info?.is_new == 1 -> {

            }
            else -> return
        }
        // The leading "-" is a placeholder that the image span at [0,1) draws over; for "Oolong"
        // the text is "- Oolong" and the dash shows as the badge.
        val content = "- ${t.data?.goods_info?.goods_name}"
        val span = SpannableString(content)
        when {
            t.data?.goods_info?.is_pro == 1 -> {
                span.setSpan(
                    CenterAlignImageSpan(this, R.drawable.iv_pro),
                    0,
                    1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            t.data?.goods_info?.is_hot == 1 -> {
                span.setSpan(
                    CenterAlignImageSpan(this, R.drawable.iv_hot),
                    0,
                    1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            else -> {
                span.setSpan(
                    CenterAlignImageSpan(this, R.drawable.iv_new),
                    0,
                    1,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }
        nameTv.text = span
    }

    /**
     * Splits the remaining milliseconds into two-digit fields with division and remainder:
     * 90,061,000 ms gives 1 day, 3,661,000 left gives 1 hour, 61,000 gives 1 minute and 1,000
     * gives 1 second, shown as 01 01 01 01. A count of 100 days or more prints three digits.
     */
    internal fun updateTimeView(headV: View, millisUntilFinished: Long) {
        headV?.findViewById<TextView>(R.id.tv_day)?.text= String.format("%02d", millisUntilFinished / (day))
        headV?.findViewById<TextView>(R.id.tv_hour)?.text=String.format("%02d", (millisUntilFinished %(day)) / (hour))
        headV?.findViewById<TextView>(R.id.tv_min)?.text= String.format("%02d", (millisUntilFinished %(day) %(hour)) / (min))
        headV?.findViewById<TextView>(R.id.tv_second)?.text= String.format("%02d", (millisUntilFinished %(day) %(hour) %(min)) / (1000))
    }

    override fun getLayoutId() = R.layout.activity_goods_detail

    /**
     * Ignored until the detail has loaded; sets the cart flow before showing the shared spec
     * dialog.
     */
    @OnClick(R.id.tv_add_cart)
    fun addCart() {
        if (data == null) return
        action = 0
        // Creating the dialog once means later opens show the same instance with its first bundle.
        if (specDialog == null) {
            specDialog = GoodsSpecDialog()
            specDialog?.setListener(this)
            val bundle = Bundle()
            bundle.putParcelable("detail", data)
            specDialog?.arguments = bundle
        }
        specDialog?.show(supportFragmentManager, "spec")
    }

    /**
     * Same dialog as addCart, but with action 1 so that commit opens the order screen.
     */
    @OnClick(R.id.tv_buy)
    fun buy() {
        if (data == null) return
        action = 1
        if (specDialog == null) {
            specDialog = GoodsSpecDialog()
            specDialog?.setListener(this)
            val bundle = Bundle()
            bundle.putParcelable("detail", data)
            specDialog?.arguments = bundle
        }
        specDialog?.show(supportFragmentManager, "spec")
    }

    /**
     * Toggles the favourite. If the goods is already collected, it sends collection_id with flag
     * 0; otherwise it sends goods_id with flag 1. Local flags and the icon change only on success;
     * on error only the loading dialog is dismissed, so the state stays as it was.
     */
    @OnClick(R.id.tv_fav)
    fun fav() {
        data?.let {
            if (it.goods_info?.is_collection == 1) {
                showLoadingDialog()
                addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java)
                    .collection(0, it.goods_info.collection_id, 0), object :
                        BaseObserver<HttpResult<Any>>() {
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            hideLoadingDialog()
                        }

                        override fun onNext(t: HttpResult<Any>) {
                            hideLoadingDialog()
                            // The id is cleared so that the next toggle takes the add branch.
                            it.goods_info?.is_collection = 0
                            it.goods_info?.collection_id = ""
                            findViewById<SuperTextView>(R.id.tv_fav).setDrawable(R.drawable.g_fav)
                        }
                    })
            } else {
                showLoadingDialog()
                addRxCallWithErrorHandle(RetrofitHelper.createService(this, User::class.java)
                    .collection(0, it.goods_info.goods_id, 1), object :
                        BaseObserver<HttpResult<Any>>() {
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            hideLoadingDialog()
                        }

                        override fun onNext(t: HttpResult<Any>) {
                            hideLoadingDialog()
                            it.goods_info?.is_collection = 1
                            // The id comes from the response's string form parsed as JSON and is
                            // kept so a later removal can send it.
                            it.goods_info?.collection_id =
                                JSONObject("${t.data}").getString("collection_id")
                            findViewById<SuperTextView>(R.id.tv_fav).setDrawable(R.drawable.g_fav_on)
                        }
                    })
            }
        }
    }

    @OnClick(R.id.tv_cart)
    fun goCart() {
        startActivity(Intent(this, CartActivity::class.java))
    }

    /**
     * Callback from the spec dialog with the chosen spec index and quantity. An index of -1 means
     * no spec was picked, and product_id stays empty; otherwise the index selects an entry of
     * standard.values.
     */
    override fun commit(index: Int, number: Int) {
        data?.let {
            var product_id = ""
            if (index != -1) {
                product_id = it.standard!!.values!![index].product_id
            }
            if (action == 0) {
                showLoadingDialog()
                // Here `action` is 0, so the API receives 0 together with the quantity and the
                // optional product_id.
                addRxCallWithErrorHandle(RetrofitHelper.createService(this, Goods::class.java)
                    .addCart(it.goods_info!!.goods_id!!, action, number, product_id),
                    object : BaseObserver<HttpResult<Any>>() {
                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            hideLoadingDialog()
                        }

                        override fun onNext(t: HttpResult<Any>) {
                            hideLoadingDialog()
                            showToast(t.message?:"")
                            // The response data is turned into a string and parsed as JSON; the
                            // badge is updated only when that JSON carries carts_number.
                            val jobj = JSONObject("${t.data}")
                            if (jobj.has("carts_number")) {
                                // Stores the new count through TeaNav first, so that
                                // updateCartCount then reads the updated cache.
                                TeaNav.updateCartNum(this@GoodsDetailActivity, jobj.getInt("carts_number"))
                                updateCartCount()
                            }
                            // Shakes the badge sideways up to 10 px; CycleInterpolator(5) repeats
                            // the motion five times within 300 ms.
                            val animation = TranslateAnimation(0f, 10f, 0f, 0f)
                            animation.interpolator = CycleInterpolator(5f)
                            animation.duration = 300
                            findViewById<SuperTextView>(R.id.tv_cart_count).startAnimation(animation)
                        }
                    })
            } else {
                // Buy-now passes the goods id, the selected product_id and the quantity to
                // OrderActivity as one BuyActionGoods extra.
                val goods = BuyActionGoods()
                goods.goods_id = it.goods_info?.goods_id
                goods.product_id = product_id
                goods.goods_number = number
                val intent = Intent(this, OrderActivity::class.java)
                intent.putExtra("goods", goods)
                startActivity(intent)
            }
        }


    }

    @OnClick(R.id.tv_online_service)
    fun goOnlineService() {
        ChatActivity.toChatActivity(this)
    }

    /**
     * Stops the countdown so its ticks no longer write into this screen's views after it is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * Re-reads the cached count so a change made while another screen was in front shows on
     * return.
     */
    override fun onResume() {
        super.onResume()
        updateCartCount()
    }
}
