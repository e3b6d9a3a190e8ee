/*
 * Keeps a BridgeWebView aligned with whichever part of this FrameLayout is on screen by shifting
 * it with translationY and scrolling its content by the same amount. setWebView must be called
 * first, otherwise scrollWithWebView does nothing. Every layout pass re-runs the alignment.
 */
package com.ixrivio.kid.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.github.lzyzsd.jsbridge.BridgeWebView

import kotlin.math.absoluteValue

class ArticleWebViewWrapper : FrameLayout {

    private var articleWebView: BridgeWebView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int
    ) : super(
        context, attrs, defStyleAttr, defStyleRes
    )

    fun setWebView(child: BridgeWebView) {
        articleWebView = child
    }

    // Moves and scrolls the web view so it follows the visible part of this wrapper
    fun scrollWithWebView() {
        articleWebView?.let { articleWebView ->
            if (!isAttachedToWindow) {
                return@let
            }
            // Case where this wrapper's bottom edge sits within one web-view height of the
            // parent's top: pin the web view to the wrapper's bottom, e.g. height 3000 and web
            // view 1000 give an offset of 2000.
            if (bottom in 0..articleWebView.height) {
                articleWebView.translationY =
                    (layoutParams.height - articleWebView.height).toFloat()
                // The scroll matches the shift, so the visible content stays aligned with the same
                // article position.
                articleWebView.scrollY = articleWebView.translationY.toInt()
                return@let
            }
            // Otherwise shift by the distance the top has moved off screen, e.g. top -500 gives
            // translation and scroll 500.
            articleWebView.translationY = top.absoluteValue.toFloat()
            articleWebView.scrollY = articleWebView.translationY.toInt()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        scrollWithWebView()
    }
}
