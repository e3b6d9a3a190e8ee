package com.ixrivio.kid.widgets

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import androidx.core.graphics.ColorUtils
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

/**
 * A LinePagerIndicator whose line fades in from left to right, from a quarter of its colour's
 * opacity to the full colour.
 */
class GradualLinePagerIndicator(context: Context?) : LinePagerIndicator(context) {
    override fun lineShader(line: RectF, color: Int): Shader =
        LinearGradient(line.left, 0f, line.right, 0f, ColorUtils.setAlphaComponent(color, 0x40), color, Shader.TileMode.CLAMP)
}
