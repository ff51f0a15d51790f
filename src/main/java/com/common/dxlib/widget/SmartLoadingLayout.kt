/*
 * Replaces a content view in its parent with a FrameLayout that stacks the view, a centred
 * ProgressBar and a full-size empty-state TextView, then shows one of them by visibility. The
 * frame reuses the view's old index and layout params, so siblings keep their place and the frame
 * keeps the view's size rules.
 */
package com.common.dxlib.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * 在内容控件的位置套一层 FrameLayout, 里面是内容、加载中和空页面, 同时只显示一个.
 * 内容控件必须已有父布局 (且不是 Fragment 的根布局).
 */
class SmartLoadingLayout private constructor(private val content: View, private val loading: View, private val empty: View) {

    companion object {
        fun createDefaultLayout(context: Context, contentView: View): SmartLoadingLayout {
            // The cast throws if contentView has no parent.
            val parent = contentView.parent as ViewGroup
            val index = parent.indexOfChild(contentView)
            val params = contentView.layoutParams
            // The view is detached before frame.addView because a view can have only one parent.
            parent.removeViewAt(index)
            val frame = FrameLayout(context)
            val loading = ProgressBar(context)
            val empty = TextView(context)
            empty.text = "暂无数据"
            empty.gravity = Gravity.CENTER
            frame.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            frame.addView(loading, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            frame.addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(frame, index, params)
            // onDone makes the new layout start with the content shown and the other two hidden.
            return SmartLoadingLayout(contentView, loading, empty).apply { onDone() }
        }
    }

    fun onLoading() = show(loading)

    fun onDone() = show(content)

    fun onEmpty() = show(empty)

    // 内容用 INVISIBLE 而不是 GONE, 隐藏时仍会测量 (ViewPager 才会建立页面)
    private fun show(view: View) {
        content.visibility = if (view === content) View.VISIBLE else View.INVISIBLE
        loading.visibility = if (view === loading) View.VISIBLE else View.GONE
        empty.visibility = if (view === empty) View.VISIBLE else View.GONE
    }
}
