package com.ixrivio.kid.widgets.dropDownMenu

import android.view.View

interface OnMenuSelectedListener {
    /**
     * [view] is the tapped row and [column] the menu's column.
     */
    fun onSelected(view: View?, column: Int, bean: DropMenuBean)
}
