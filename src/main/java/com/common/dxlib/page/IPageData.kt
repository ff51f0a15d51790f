/*
 * Contract for one page of results plus the total page count.
 */
package com.common.dxlib.page

interface IPageData<T> {
    val pageTotal: Int
    val listData: List<T>
}
