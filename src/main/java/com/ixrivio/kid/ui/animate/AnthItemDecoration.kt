package com.ixrivio.kid.ui.animate

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for the horizontal anthology strip: [horizontal] px after each item and [vertical] px
 * above and below it.
 */
class AnthItemDecoration(private val horizontal: Int, private val vertical: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, vertical, horizontal, vertical)
    }
}
