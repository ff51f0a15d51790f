/*
 * Loads an image from a URL string into an ImageView through Glide, either as-is, cropped to a
 * circle, with rounded corners, or with a placeholder shown while loading. Every method gets its
 * Glide request from the target view's context and ends with into(imageView).
 */
package com.common.dxlib.utils

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

/**
 * Glide图片加载工具类
 */
object DXImageLoader {

    /**
     * 圆形加载
     * @url 图片地址
     * @imageView 显示控件
     */
    fun loadCircle(url: String?, imageView: ImageView) {
        // Circle crop is applied as a request option, so the decoded bitmap is cut to a circle.
        val requestOptions = RequestOptions.circleCropTransform()
        Glide.with(imageView.context)
            .load(url)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * 圆角加载
     * @corner 圆角大小
     * @url 图片地址
     * @imageView 显示控件
     */
    fun loadRoundCorner(corner: Int, url: String?, imageView: ImageView) {
        // Corner is the rounding radius in pixels, so 8 rounds each corner with an 8-pixel radius.
        val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(corner))
        Glide.with(imageView.context)
            .load(url)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * 基本加载
     * @url 图片地址
     * @imageView 显示控件
     */
    fun load(url: String?, imageView: ImageView) {
        Glide.with(imageView.context).load(url).into(imageView)
    }

    /**
     * 加载带占位符
     * @placeHolder 占位符图片
     * @url 图片地址
     * @imageView 显示控件
     */
    fun loadWithPlaceholder(placeHolder: Int, url: String?, imageView: ImageView) {
        // The placeHolder resource id is displayed until the requested image is ready.
        Glide.with(imageView.context).load(url).placeholder(placeHolder).into(imageView)
    }
}
