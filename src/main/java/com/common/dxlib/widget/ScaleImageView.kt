/*
 * Overrides measurement only. Without a drawable of positive intrinsic size, it measures as a
 * normal ImageView.
 */
package com.common.dxlib.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

/**
 * 宽度由布局决定, 高度按图片宽高比算出
 */
class ScaleImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = drawable
        if (d == null || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The width spec's size is used whatever its mode, and the height spec is ignored: 1080
        // wide with a 400x300 image gives 810.
        setMeasuredDimension(width, width * d.intrinsicHeight / d.intrinsicWidth)
    }
}
