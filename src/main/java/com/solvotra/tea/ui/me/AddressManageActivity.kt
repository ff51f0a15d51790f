/*
 * Loads the user's saved addresses from the User service and shows them in rv_address. Each row
 * can be deleted, edited or made the default. When the screen was opened with the isSelect extra,
 * a tapped row is also returned to the caller. getData is the only load path: initView calls it
 * once, and the add, edit and set-default flows call it again on success, building a new adapter
 * each time. Delete is the only action that changes the list in place instead of reloading.
 */
package com.solvotra.tea.ui.me

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import butterknife.OnClick

import com.coorchice.library.SuperTextView
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.solvotra.beiyeji.R as BeiyejiR
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_mange_address.*

import rx_activity_result2.Result
import rx_activity_result2.RxActivityResult

class AddressManageActivity: TeaBaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_mange_address

    override fun initView() {
        super.initView()
        // The layout manager is set once here, since getData swaps in a new adapter on every
        // reload but never touches the layout manager.
        rv_address.layoutManager=LinearLayoutManager(this)
        getData()
    }

    fun getData(){
        // Both onError and onNext call hideLoading. On failure the current adapter is left as it
        // was.
        showLoading(rv_address)
        addRxCallWithErrorHandle(RetrofitHelper.createService(this,User::class.java).getAddressList(),object : BaseObserver<HttpResult<List<OrderEntity.AddressBean>>>(){
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }

            override fun onNext(data: HttpResult<List<OrderEntity.AddressBean>>) {
                hideLoading()
                // Each successful load replaces the adapter outright, so every row's default mark
                // is rebuilt from the latest response.
                rv_address.adapter=object : CommonAdapter<OrderEntity.AddressBean>(this@AddressManageActivity,R.layout.item_address,data.data){
                    override fun convert(holder: ViewHolder?, t: OrderEntity.AddressBean?, position: Int) {
                        // For province_text A, city_text B, district_text C and address D, the row
                        // reads "A B C D". tv_name is built the same way from consignee and
                        // mobile.
                        holder?.setText(BeiyejiR.id.tv_address,"${t?.province_text} ${t?.city_text} ${t?.district_text} ${t?.address}")
                        holder?.setText(BeiyejiR.id.tv_name,"${t?.consignee} ${t?.mobile}")
                        // Only is_default equal to 1 shows ckon. Zero, any other number, or a null
                        // row or field falls to ckoff.
                        val drawable=if(t?.is_default==1){R.drawable.ckon}else{R.drawable.ckoff}
                        holder?.getView<SuperTextView>(BeiyejiR.id.tv_check)?.setDrawable(drawable)
                        holder?.setOnClickListener(R.id.tv_del,object : View.OnClickListener {
                            override fun onClick(v: View) {
                                showLoadingDialog()
                                // Listeners are set again on every convert call, so the captured t
                                // and holder are those of the row's latest binding.
                                addRxCallWithErrorHandle(RetrofitHelper.createService(this@AddressManageActivity,User::class.java).deleteAddress(t!!.address_id),object :BaseObserver<HttpResult<Any>>(){
                                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                        hideLoadingDialog()
                                    }

                                    override fun onNext(result: HttpResult<Any>) {
                                        hideLoadingDialog()
                                        // Removes from the adapter's own list so the row goes
                                        // without a reload, at the row's current position.
                                        datas.remove(t)
                                        notifyItemRemoved(holder!!.adapterPosition)
                                    }
                                })
                            }
                        })

                        holder?.setOnClickListener(R.id.tv_edit,object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Editing sends the row's address under the "address" extra. When
                                // AddressActivity returns a result carrying data, the list is
                                // fetched again rather than patched. A result without data leaves
                                // the list untouched.
                                RxActivityResult.on(this@AddressManageActivity)
                                        .startIntent(Intent(this@AddressManageActivity,AddressActivity::class.java)
                                                .putExtra("address",t))
                                        .subscribe(object :Consumer<Result<AddressManageActivity>>{
                                            override fun accept(t: Result<AddressManageActivity>) {
                                                if(t.data()!=null){
                                                    this@AddressManageActivity.getData()
                                                }
                                            }

                                        })
                            }

                        })

                        // When opened for picking, hand the tapped address back to the caller
                        holder?.itemView?.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // isSelect defaults to false, so without it tapping a row does
                                // nothing. With it, the address goes back under the same "address"
                                // key that the edit flow sends.
                                if(intent.getBooleanExtra("isSelect",false)){
                                    setResult(Activity.RESULT_OK,Intent().putExtra("address",t))
                                    finish()
                                }
                            }

                        })

                        holder?.setOnClickListener(BeiyejiR.id.tv_check,object : View.OnClickListener {
                            override fun onClick(v: View) {
                                // Tapping the mark on a row that is already default sends no
                                // request.
                                if(t?.is_default!=1){
                                    showLoadingDialog()
                                    addRxCallWithErrorHandle(RetrofitHelper.createService(this@AddressManageActivity,User::class.java).setDefaultAddress(t?.address_id!!),object :BaseObserver<HttpResult<Any>>(){
                                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                                            hideLoadingDialog()
                                        }

                                        override fun onNext(t: HttpResult<Any>) {
                                            hideLoadingDialog()
                                            // Reloading redraws every row's mark from the server's
                                            // new is_default values, including the mark of the row
                                            // that was default before.
                                            this@AddressManageActivity.getData()
                                        }
                                    })
                                }

                            }

                        })
                    }


                }
            }
        })
    }

    @OnClick(R.id.tv_submit)
    fun goAddAddress(){
        // Uses the same result rule as editing, but starts AddressActivity with no "address"
        // extra.
        RxActivityResult.on(this)
                .startIntent(Intent(this,AddressActivity::class.java))
                .subscribe(object :Consumer<Result<AddressManageActivity>>{
                    override fun accept(t: Result<AddressManageActivity>) {
                        if(t.data()!=null){
                            this@AddressManageActivity.getData()
                        }
                    }

                })
    }
}
