/*
 * Adapts DropMenuBean rows to the platform one-line list item, setting colour and icon on every
 * bind so recycled views never keep another row's highlight.
 */
package com.ixrivio.kid.widgets.dropDownMenu

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Rows of a drop-down menu. The selected row is shown in orange, with a check mark when
 * [showCheck] is set.
 */
class MenuListAdapter(private val context: Context, private val list: List<DropMenuBean>) : BaseAdapter() {
    var showCheck = true

    /**
     * Setting it redraws the list at once; an index outside 0 until count highlights no row.
     */
    var selectIndex = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getCount() = list.size

    override fun getItem(position: Int) = list[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when given; the cast holds because simple_list_item_1's root is a
        // TextView.
        val view = (convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        val selected = position == selectIndex
        view.text = list[position].text
        view.setTextColor(if (selected) Color.parseColor("#FFB012") else Color.DKGRAY)
        // The check sits at the text's end at its intrinsic size; showCheck false keeps the orange
        // text but drops the icon.
        view.setCompoundDrawablesWithIntrinsicBounds(
            0, 0, if (selected && showCheck) android.R.drawable.checkbox_on_background else 0, 0
        )
        return view
    }
}
