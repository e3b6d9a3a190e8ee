package com.ixrivio.kid.widgets

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [space] px between the items of a grid (or a list), and optionally at its sides and above
 * its first row.
 */
class SpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    /** Space at the left and right edges too. */
    var paddingEdgeSide = true

    /** Space above the first row too. */
    var paddingStart = true

    /** Space around header and footer rows; this decoration lays out none, so it changes nothing. */
    var paddingHeaderFooter = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val column = position % spanCount
        // Each column gives up the same share of the gaps, so the columns keep equal widths.
        if (paddingEdgeSide) {
            outRect.left = space - column * space / spanCount
            outRect.right = (column + 1) * space / spanCount
        } else {
            outRect.left = column * space / spanCount
            outRect.right = space - (column + 1) * space / spanCount
        }
        if (position < spanCount && paddingStart) {
            outRect.top = space
        }
        outRect.bottom = space
    }
}
