/*
 * Overrides drawing only, centring the drawable between the font's ascent and descent.
 */
package com.common.dxlib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * 图片在文字行内垂直居中的 ImageSpan
 */
class CenterAlignImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
                      top: Int, y: Int, bottom: Int, paint: Paint) {
        val b = drawable
        val fm = paint.fontMetricsInt
        // Baseline 100, ascent -30, descent 8 and a 20px-high image give (70+108-20)/2 = 79, so
        // the image spans 79..99 around the text centre 89.
        val transY = (y + fm.ascent + y + fm.descent - b.bounds.height()) / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }
}
