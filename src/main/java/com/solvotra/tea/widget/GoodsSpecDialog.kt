package com.solvotra.tea.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.solvotra.tea.R
import com.solvotra.tea.entity.GoodsDetailEntity

/**
 * Bottom sheet to pick the goods' spec value (when it has a standard) and a quantity of at least 1.
 * The goods comes in the "detail" argument; confirming reports commit(spec index or -1, quantity).
 */
class GoodsSpecDialog : DialogFragment() {
    private var listener: IActionListener? = null
    private var number = 1

    interface IActionListener {
        fun commit(index: Int, number: Int)
    }

    fun setListener(listener: IActionListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_goods_spec)
        val window = dialog.window!!
        window.setBackgroundDrawableResource(R.color.transparent)
        window.setWindowAnimations(R.style.bottom_dialog_anim)

        val detail = arguments?.getParcelable<GoodsDetailEntity>("detail")
        dialog.findViewById<TextView>(R.id.tv_name).text = detail?.goods_info?.goods_name
        dialog.findViewById<TextView>(R.id.tv_price).text = "￥${detail?.goods_info?.app_price ?: ""}"

        val specGroup = dialog.findViewById<RadioGroup>(R.id.rg_spec)
        val values = detail?.standard?.values
        if (values.isNullOrEmpty()) {
            dialog.findViewById<View>(R.id.tv_spec_name).visibility = View.GONE
            specGroup.visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.tv_spec_name).text = detail?.standard?.name
            for (spec in values) {
                val button = RadioButton(requireContext())
                button.text = spec.attr_value
                button.setTextColor(resources.getColor(R.color.c_33))
                specGroup.addView(button)
            }
        }

        number = 1
        val numberTv = dialog.findViewById<TextView>(R.id.tv_number)
        numberTv.text = number.toString()
        dialog.findViewById<View>(R.id.tv_minus).setOnClickListener {
            if (number > 1) number--
            numberTv.text = number.toString()
        }
        dialog.findViewById<View>(R.id.tv_plus).setOnClickListener {
            number++
            numberTv.text = number.toString()
        }
        dialog.findViewById<View>(R.id.tv_close).setOnClickListener { dismiss() }
        dialog.findViewById<View>(R.id.tv_confirm).setOnClickListener {
            val index = specGroup.indexOfChild(specGroup.findViewById<View>(specGroup.checkedRadioButtonId))
            listener?.commit(index, number)
            dismiss()
        }

        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        window.setGravity(Gravity.BOTTOM)
        window.attributes = params
        return dialog
    }
}
