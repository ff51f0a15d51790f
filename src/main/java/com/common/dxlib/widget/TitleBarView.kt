/*
 * A custom title bar inflates a shared layout into itself and sets up its back, title and right
 * text views, background and bottom divider from XML attributes. Construction runs init once. It
 * reads the styled attributes, applies each one only when it differs from its sentinel default,
 * and then recycles the array. Several attributes go through the same public setters that callers
 * use later, and each setter looks its child up by id on every call.
 */
package com.common.dxlib.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.text.TextUtils
import android.view.View
import com.common.dxlib.R

/**
 * Only the two-argument constructor is declared and attrs is non-null, so creating the bar in code
 * requires an AttributeSet.
 */
open class TitleBarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        // With attachToRoot true the layout's views become children of this bar, so lookups on
        // rootView find the same views as findViewById.
        val rootView = LayoutInflater.from(context).inflate(
            R.layout.layout_titlebar, this, true)
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        val text: CharSequence? = a.getString(R.styleable.TitleBarView_titleText)
        if (!TextUtils.isEmpty(text)) {
            val textView = rootView.findViewById<TextView>(R.id.tv_titleBar_title)
            textView.text = text
        }
        // The value -1f marks an unset size. getDimension already returns pixels, so
        // COMPLEX_UNIT_PX avoids scaling twice: 18sp at density 2 becomes 36px and is applied as
        // 36px.
        val titleSize = a.getDimension(R.styleable.TitleBarView_titleSize, -1f)
        if (titleSize != -1f) {
            val textView = rootView.findViewById<TextView>(R.id.tv_titleBar_title)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize)
        }
        val backText = a.getString(R.styleable.TitleBarView_backText)
        if (backText != null) {
            val tvBack = rootView.findViewById<TextView>(R.id.tv_titleBar_back)
            tvBack.text = backText
        }
        // The back view is shown by default. Hiding it uses INVISIBLE, so it keeps its space in
        // the layout.
        val isShowLeft = a.getBoolean(R.styleable.TitleBarView_backVisibility, true)
        if (!isShowLeft) {
            rootView.findViewById<TextView>(R.id.tv_titleBar_back).visibility = INVISIBLE
            rootView.findViewById<TextView>(R.id.tv_titleBar_back).setOnClickListener(null)
        }
        // A resource id of -1 means no drawable was given.
        val rightImageResid = a.getResourceId(R.styleable.TitleBarView_rightResource, -1)
        if (rightImageResid != -1) {
            setRightDrawable(rightImageResid)
        }
        val leftImageResId = a.getResourceId(R.styleable.TitleBarView_leftResource, -1)
        if (leftImageResId != -1) {
            setLeftDrawable(leftImageResId)
        }
        val rightText = a.getString(R.styleable.TitleBarView_rightText)
        if (rightText != null) {
            val tvRight = rootView.findViewById<TextView>(R.id.tv_titleBar_right)
            tvRight.text = rightText
        }
        val rightTitleSize = a.getDimension(R.styleable.TitleBarView_rightTitleSize, -1f)
        if (rightTitleSize != -1f) {
            val tvRight = rootView.findViewById<TextView>(R.id.tv_titleBar_right)
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTitleSize)
        }
        // The background defaults to white and the title color to black, so both are always
        // applied when their views exist.
        var backColor = a.getColor(
            R.styleable.TitleBarView_backColor,
            resources.getColor(R.color.white)
        )
        if (rootView.findViewById<RelativeLayout>(R.id.top_layout) != null) {
            setBkColor(backColor)
        }
        var titleColor = a.getColor(
            R.styleable.TitleBarView_titleTvColor,
            resources.getColor(R.color.black)
        )
        if (rootView.findViewById<TextView>(R.id.tv_titleBar_title) != null) {
            setTitleTextColor(titleColor)
        }
        val rightTvColor = a.getColor(R.styleable.TitleBarView_rightTextColor, -1)
        if (rightTvColor != -1) {
            val tvRight = rootView.findViewById<TextView>(R.id.tv_titleBar_right)
            tvRight.setTextColor(rightTvColor)
        }
        // The bottom line is hidden unless isShowBottomLine is true, and GONE also removes its
        // space.
        val showLine = a.getBoolean(R.styleable.TitleBarView_isShowBottomLine, false)
        if (!showLine) {
            val view = rootView.findViewById<View>(R.id.v_line)
            view.visibility = GONE
        }
        // The typed array must be recycled only after every attribute read above.
        a.recycle()
    }

    /**
     * 隐藏左边
     * @param visibility 可见性
     */
    fun setTitleBackVisible(visibility: Int) {
        findViewById<TextView>(R.id.tv_titleBar_back).visibility = visibility
    }

    /**
     * 设置标题
     * @param title 标题
     */
    fun setTitle(title: String) {
        val textView = findViewById<TextView>(R.id.tv_titleBar_title)
        textView.text = title
    }


    /**
     * 设置左边图片
     */
    fun setLeftDrawable(resid: Int) {
        val drawable = resources.getDrawable(resid)
        // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is
        // used.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        findViewById<TextView>(R.id.tv_titleBar_back)
            .setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 设置中间字体颜色
     */
    fun setTitleTextColor(color: Int) {
        findViewById<TextView>(R.id.tv_titleBar_title).setTextColor(color)
    }

    /**
     * 设置右边图片
     */
    fun setRightDrawable(resid: Int) {
        val drawable = resources.getDrawable(resid)
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The right drawable goes in the start slot of the right text view, ahead of its text.
        findViewById<TextView>(R.id.tv_titleBar_right)
            .setCompoundDrawables(drawable, null, null, null)
    }

    /**
     * 设置背景颜色
     */
    fun setBkColor(color: Int) {
        findViewById<RelativeLayout>(R.id.top_layout).setBackgroundColor(color)
    }

    /**
     * Exposes the title view so callers can change it beyond what the setters offer.
     */
    fun getTitleTV(): TextView {
        return findViewById(R.id.tv_titleBar_title)
    }
}
