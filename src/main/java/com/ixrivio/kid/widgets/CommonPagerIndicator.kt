/*
 * Records each scroll report from the navigator and redraws, interpolating the indicator between
 * the selected tab and the next.
 */
package com.ixrivio.kid.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

/**
 * Draws indicatorDrawable, drawableHeight tall, at the bottom under the selected tab and slides it
 * between tabs. Mode 2 gives it exactly drawableWidth, centred; any other mode the tab's width.
 */
class CommonPagerIndicator(context: Context) : View(context), IPagerIndicator {
    var indicatorDrawable: Drawable? = null
    var mode = 0
    var drawableHeight = 0
    var drawableWidth = 0

    private var titles: List<Rect> = emptyList()
    private var position = 0
    private var offset = 0f

    override fun onPositionChanged(titles: List<Rect>, position: Int, offset: Float) {
        this.titles = titles
        this.position = position
        this.offset = offset
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val drawable = indicatorDrawable ?: return
        // Nothing is drawn before the first onPositionChanged supplies tab rects.
        if (titles.isEmpty()) return
        val current = titles[position]
        // On the last tab next is the same rect, so offset changes nothing.
        val next = titles[minOf(position + 1, titles.size - 1)]
        val left = current.left + (next.left - current.left) * offset
        val tabWidth = current.width() + (next.width() - current.width()) * offset
        val width = if (mode == 2) drawableWidth.toFloat() else tabWidth
        // Example: current left 0 width 100, next left 100 width 200, offset 0.5 give left 50 and
        // tabWidth 150; mode 2 with drawableWidth 40 then starts at 50 + 55 = 105.
        val start = (left + (tabWidth - width) / 2).toInt()
        drawable.setBounds(start, height - drawableHeight, start + width.toInt(), height)
        drawable.draw(canvas)
    }
}
