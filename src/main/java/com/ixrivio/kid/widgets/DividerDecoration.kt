/*
 * getItemOffsets reserves the gap below each row and onDraw fills it, so the two must use the same
 * height.
 */
package com.ixrivio.kid.widgets

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a [color] line [height] px high under each row of a vertical list.
 */
class DividerDecoration(color: Int, private val height: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            // The line starts at the child's bottom, inside the gap the offsets reserved, and
            // spans between the list's left and right padding.
            val bottom = parent.getChildAt(i).bottom.toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), bottom, (parent.width - parent.paddingRight).toFloat(), bottom + height, paint)
        }
    }
}
