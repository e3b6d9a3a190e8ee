/*
 * Shows the strip of text chips and highlights the one whose index equals
 * AnimateAdapter.anthHologyPosition, with white text and the selected shape. A click writes that
 * index back to the outer adapter before calling the listener. Other chips restyle only when this
 * adapter rebinds, for example through setData.
 */
package com.ixrivio.kid.ui.animate

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.model.AnthHologyItemModel
import com.chad.library.adapter.base.BaseViewHolder

class AnthHologyAdapter(
    private val animateAdapter: AnimateAdapter,
    private val clickListener: (AnthHologyItemModel) -> Unit

) : RecyclerView.Adapter<BaseViewHolder>() {

    var anthHologyListData: MutableList<AnthHologyItemModel> = mutableListOf()
    val selectColor = Color.parseColor("#FFFFFF")
    val defaultColor = Color.parseColor("#1A1A1A")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return BaseViewHolder(inflater.inflate(R.layout.item_anth_hology, parent, false))
    }

    override fun getItemCount(): Int {
        return anthHologyListData.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvTxt = holder.getView<TextView>(R.id.tvTxt)

        val itemModel = anthHologyListData[position]

        tvTxt.text = itemModel.text
        // anthHologyPosition is an Int? value, so a null matches no position and leaves every chip
        // unhighlighted.
        tvTxt.setTextColor(if (animateAdapter.anthHologyPosition == position) selectColor else defaultColor)
        tvTxt.setBackgroundResource(if (animateAdapter.anthHologyPosition != position) R.drawable.shape_animate_default else R.drawable.shape_animate_selected)
        tvTxt.setOnClickListener {
            // The index is stored before the listener runs, so a rebind the listener triggers
            // already sees the new selection.
            animateAdapter.anthHologyPosition = position
            clickListener.invoke(itemModel)
        }
    }

    /**
     * Called on every bind of the outer row 1, which refreshes the highlight across all chips.
     */
    fun setData(anthHologyListData: MutableList<AnthHologyItemModel>) {
        this.anthHologyListData = anthHologyListData
        notifyDataSetChanged()
    }
}
