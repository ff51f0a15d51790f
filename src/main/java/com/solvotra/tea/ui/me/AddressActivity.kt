/*
 * Shows a form for adding or editing a shipping address. initView picks the mode: if the launching
 * intent carries an "address" parcelable, the form is filled from it and its region ids are
 * parsed; otherwise the screen stays in add mode with the ids at -1. Tapping the address text
 * opens a three-level region picker built from DiquDataManage, which writes the chosen names and
 * ids into the shared fields. commit checks the inputs, then calls addAddress or updateAddress by
 * mode, and on success returns the server's address under "address" and finishes.
 */
package com.solvotra.tea.ui.me

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import butterknife.OnClick

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.code19.library.SystemUtils
import com.common.dxlib.base.BaseObserver
import com.common.dxlib.network.ExceptionHandle
import com.common.dxlib.network.HttpResult
import com.common.dxlib.utils.CheckUtils
import com.solvotra.tea.R
import com.solvotra.tea.base.TeaBaseActivity
import com.solvotra.tea.entity.AreaBean
import com.solvotra.tea.entity.OrderEntity
import com.solvotra.tea.http.RetrofitHelper
import com.solvotra.tea.http.api.User
import com.solvotra.tea.manage.DiquDataManage
import kotlinx.android.synthetic.main.activity_address.*

class AddressActivity : TeaBaseActivity() {

    // Stays true unless initView finds an existing address, and decides which request commit
    // sends.
    private var isAdd: Boolean = true

    // A value of -1 means no region has been chosen yet. commit checks only areaId, because the
    // picker and the edit prefill always set all three ids together.
    private var areaId = -1   //区id
    private var provinceId = -1 //省id
    private var cityId = -1//市id

    public override fun initView() {
        super.initView()
        // If this extra is present, the screen edits that address. The same "address" key carries
        // the saved address back in the result.
        if (intent.getParcelableExtra<OrderEntity.AddressBean>("address") != null) {
            isAdd = false
            val addressBean = intent.getParcelableExtra<OrderEntity.AddressBean>("address")
            edt_name!!.setText(addressBean.consignee)
            edt_phone!!.setText(addressBean.mobile)

            // The ids arrive as strings and are stored as ints. commit turns them back into
            // strings with "" + id when it sends them.
            provinceId = Integer.parseInt(addressBean.province)
            cityId = Integer.parseInt(addressBean.city)
            areaId = Integer.parseInt(addressBean.district)
            // Region names are joined with "-", the same format the picker writes.
            tv_address!!.text = addressBean.province_text + "-" + addressBean.city_text + "-" + addressBean.district_text
            edt_street!!.setText(addressBean.address)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_address
    }

    @OnClick(R.id.tv_address)
    fun setAddress() {
        SystemUtils.closeSoftInput(this)
        val instance = DiquDataManage.getInstance()
        // The picker needs the region lists already loaded. Until then a toast is shown and no
        // picker opens.
        if (!instance.isLoadSuccess) {
            showToast("地区数据加载中，请稍后再试")
            return
        }
        // The three selected positions index nested lists. For example, positions 2, 0, 3 read
        // provinces[2], cities[2][0] and areas[2][0][3], for both the display names and the ids.
        val pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    //返回的分别是三个级别的选中位置
                    var tx =
                            DiquDataManage.getInstance().provinces[options1].region_name +
                                    "-" +
                                    DiquDataManage.getInstance().cities[options1][option2].region_name +
                                    "-" +
                                    DiquDataManage.getInstance().areas[options1][option2][options3].region_name
                    tv_address!!.text = tx
                    provinceId = DiquDataManage.getInstance().provinces[options1].region_id

                    cityId = DiquDataManage.getInstance().cities[options1][option2].region_id

                    areaId = DiquDataManage.getInstance().areas[options1][option2][options3].region_id
                })
                .setCancelColor(resources.getColor(R.color.c_99))
                .setSubmitColor(resources.getColor(R.color.c_33))
                .build<AreaBean>()

        // The lists are passed nested, so the options in each wheel depend on the positions chosen
        // in the earlier wheels.
        pvOptions.setPicker(DiquDataManage.getInstance().provinces, DiquDataManage.getInstance().cities, DiquDataManage.getInstance().areas)
        pvOptions.show()
    }

    @OnClick(R.id.btn_commit)
    fun commit() {
        // This trim drops every character up to and including space, so control characters are
        // removed as well.
        val name = edt_name!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            showToast("收货人必须填写")
            return
        }
        val phoneNumber = edt_phone!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(phoneNumber)) {
            showToast("手机号码必须填写")
            return
        }
        if (!CheckUtils.isMobilePhone(phoneNumber)) {
            showToast("手机号码错误")
            return
        }

        // The checks run in a fixed order. The first one that fails shows its toast and stops
        // commit before any request is sent.
        if (areaId == -1) {
            showToast("请选择配送区域")
            return
        }

        val addressName = edt_street!!.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(addressName)) {
            showToast("请填写收货地址")
            return
        }
        // Each callback below hides the loading dialog before showing the server message.
        showLoadingDialog()
        if (isAdd) {
            val rxCall = RetrofitHelper.createService(this, User::class.java).addAddress(name, "" + provinceId, "" + cityId, "" + areaId, phoneNumber, addressName)
            addRxCallWithErrorHandle(rxCall, object : BaseObserver<HttpResult<OrderEntity.AddressBean>>() {
                public override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoadingDialog()
                    showToast(e.message ?: "")
                }

                public override fun onNext(o: HttpResult<OrderEntity.AddressBean>) {
                    hideLoadingDialog()
                    showToast(o.message ?: "")
                    // The caller receives the address as saved by the server, not the form values.
                    setResult(Activity.RESULT_OK, Intent().putExtra("address", o.data))
                    finish()
                }
            })

        } else {
            // The extra is read again to get address_id. It is present here, since isAdd is false
            // only when initView found it.
            val addressBean = intent.getParcelableExtra<OrderEntity.AddressBean>("address")
            val rxCall = RetrofitHelper.createService(this, User::class.java)
                    .updateAddress(name, "" + provinceId, "" + cityId, "" + areaId, phoneNumber, addressName, addressBean.address_id)
            addRxCallWithErrorHandle(rxCall, object : BaseObserver<HttpResult<OrderEntity.AddressBean>>() {
                public override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    hideLoadingDialog()
                    showToast(e.message ?: "")
                }

                public override fun onNext(o: HttpResult<OrderEntity.AddressBean>) {
                    hideLoadingDialog()
                    showToast(o.message ?: "")
                    setResult(Activity.RESULT_OK, Intent().putExtra("address", o.data))
                    finish()
                }
            })
        }
    }
}
