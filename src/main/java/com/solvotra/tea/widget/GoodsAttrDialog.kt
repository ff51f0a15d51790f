/*
 * Shows a goods item's parameters as a list of name and value rows in a dialog pinned to the
 * bottom of the screen, using the bottom_dialog_anim window animations. The goods detail is read
 * from the fragment arguments under the "detail" key. Its close view dismisses the fragment.
 */
package com.solvotra.tea.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.Window
import com.code19.library.DensityUtil
import com.coorchice.library.SuperTextView
import com.solvotra.tea.R
import com.solvotra.tea.entity.GoodsDetailEntity
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GoodsAttrDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context)
        dialog.window.setBackgroundDrawableResource(R.color.transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_goods_attr)
        dialog.window.setWindowAnimations(R.style.bottom_dialog_anim)

        val recyclerview = dialog.findViewById<RecyclerView>(R.id.rv_attr)
        recyclerview.layoutManager = LinearLayoutManager(context)
        // If the arguments or the "detail" entry are missing, value is null and the adapter
        // receives a null list.
        val value = arguments?.getParcelable<GoodsDetailEntity>("detail")
        recyclerview.adapter = object : CommonAdapter<GoodsDetailEntity.Param>(
            context,
            R.layout.item_goods_attr,
            value?.goods_params
        ) {
            // Each row puts the attribute name and value of its item into the row's two text
            // views.
            override fun convert(holder: ViewHolder?, t: GoodsDetailEntity.Param?, position: Int) {
                holder?.setText(R.id.tv_attr_name, t?.attr_name)
                holder?.setText(R.id.tv_attr, t?.attr_value)
            }

        }


        dialog.findViewById<SuperTextView>(R.id.tv_close).setOnClickListener {
            dismiss()
        }

        // Full screen width with bottom gravity makes the dialog stretch across the bottom edge.
        val params = dialog.window.attributes
        params.width = DensityUtil.getScreenW(context)


        dialog.window.setGravity(Gravity.BOTTOM)

        dialog.window.attributes = params
        return dialog
    }
}
