/*
 * Single shared holder for session state. The token and first-agreement value persist through
 * ACache, while device data, user info and cart count live only in memory. getInstance builds the
 * instance from the first context it is given. isLogin reads the in-memory state that
 * setDeviceData, setLogin and clear change.
 */
package com.solvotra.tea.cache

import android.content.Context
import android.text.TextUtils
import com.common.dxlib.utils.ACache
import com.solvotra.tea.entity.DeviceDataEntity
import com.solvotra.tea.entity.UserInfoEntity

class TeaCacheManage private constructor(context: Context) {

    private var cache: ACache? = null
    private var deviceData: DeviceDataEntity? = null
    @JvmField var userInfo : UserInfoEntity? = null
    var cartCount = 0

    init {
        cache = ACache.get(context)
    }

    companion object {
        private const val TOKEN = "token"
        private const val FIRST_AGREEN = "FirstAgreen"
        private var ins: TeaCacheManage? = null
        fun getInstance(context: Context): TeaCacheManage {
            if (ins == null) {
                ins = TeaCacheManage(context)
            }
            return ins!!
        }
    }

    fun getUserInfo() = userInfo

    fun setToken(token: String?) {
        cache?.put(TOKEN, token)
    }

    fun getToken(): String? {
        return cache?.getAsString(TOKEN)
    }
    fun setFirstAgree( agreement: String) {
        cache?.put(FIRST_AGREEN, agreement)
    }

    fun getFirstAgree(): String? {
        return cache?.getAsString(FIRST_AGREEN)
    }
    fun setDeviceData(data: DeviceDataEntity?){
        deviceData = data
        // A null data object, or a null carts_count, keeps the previous count, so a count of 3
        // stays 3.
        cartCount = data?.carts_count ?: cartCount
    }
    fun setLogin(){
        // Has no effect until setDeviceData has stored an entity.
        deviceData?.is_login = 1
    }
    // Device data decides when present; otherwise fall back to the cached user name.
    fun isLogin(): Boolean{
        var result = true
        if (deviceData != null) {
            if (deviceData!!.is_login != 1) {
                result = false
            }
        } else if(TextUtils.isEmpty(userInfo?.info?.user_name)){
            result = false
        }
        return result
    }
    fun clear(){
        // When no device data is stored, dropping userInfo makes isLogin return false through the
        // user-name check.
        deviceData?.is_login = 0
        userInfo = null
    }
}
