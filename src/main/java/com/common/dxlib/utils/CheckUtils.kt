/*
 * Checks mobile numbers against a regex that must match the entire string; null fails.
 */
package com.common.dxlib.utils

object CheckUtils {
    private val MOBILE = Regex("1[3-9]\\d{9}")

    /**
     * 大陆手机号: 11 位, 1 开头, 第二位 3-9
     */
    fun isMobilePhone(phone: String?): Boolean {
        return phone != null && MOBILE.matches(phone)
    }
}
