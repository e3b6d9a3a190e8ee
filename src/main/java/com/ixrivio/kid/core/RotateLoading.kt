/*
 * Animates by redrawing itself. Each onDraw paints a 270° arc from the current angle, advances the
 * angle by 10° and asks for the next frame, so the loop lasts only while started is set and the
 * view is drawn.
 */
package com.ixrivio.kid.core

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.ixrivio.kid.R

/**
 * Loading indicator: an arc that turns while started; stop() hides it.
 */
class RotateLoading @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = 4 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }
    private val bounds = RectF()
    private var angle = 0f
    private var started = false

    fun start() {
        started = true
        visibility = VISIBLE
        invalidate()
    }

    fun stop() {
        started = false
        // Clearing started makes a pending onDraw return before posting another frame, which ends
        // the loop.
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        if (!started) return
        val inset = paint.strokeWidth
        // The inset of one stroke width keeps the round-capped stroke inside the view.
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, angle, 270f, false, paint)
        // The angle wraps at 360: 350 becomes 0.
        angle = (angle + 10f) % 360f
        postInvalidateOnAnimation()
    }
}
