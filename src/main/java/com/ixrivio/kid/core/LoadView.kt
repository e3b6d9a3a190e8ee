/*
 * Exactly one child, the state view, is treated apart from all others. Each show call rewrites
 * every child's visibility, so either the state view shows alone or every other child shows
 * without it. Within the state view, the spinner and retry button are toggled per state, and the
 * message text is replaced. The retry action is whatever listener the caller sets.
 */
package com.ixrivio.kid.core

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Switches between its content children and one state view built in code: loading, empty, error
 * and no-network. The retry button shows on error and no-network.
 */
class LoadView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val progressBar = ProgressBar(context)
    private val messageView = TextView(context).apply { gravity = Gravity.CENTER }
    private val retryButton = Button(context).apply { text = "重试" }
    private val stateView = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(progressBar)
        addView(messageView)
        addView(retryButton)
    }

    /**
     * This runs inside the constructor, before an inflater adds any XML children, so the state
     * view becomes child 0 and draws beneath them. showContent then hides it while it is still the
     * only child.
     */
    init {
        addView(stateView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        showContent()
    }

    fun showLoading() = showState("加载中...", loading = true)

    fun showEmpty(msg: String? = null) = showState(msg ?: "暂无数据")

    fun showError(msg: String? = null) = showState(msg ?: "加载失败", retry = true)

    fun showNoNetwork() = showState("网络不可用", retry = true)

    fun showContent() {
        // Every other child is set to VISIBLE, so a content child declared gone in XML shows up
        // here too.
        for (i in 0 until childCount) getChildAt(i).let { it.visibility = if (it == stateView) GONE else VISIBLE }
    }

    fun setOnRetryClickListener(l: View.OnClickListener) = retryButton.setOnClickListener(l)

    private fun showState(msg: String, loading: Boolean = false, retry: Boolean = false) {
        for (i in 0 until childCount) getChildAt(i).let { it.visibility = if (it == stateView) VISIBLE else GONE }
        progressBar.visibility = if (loading) VISIBLE else GONE
        messageView.text = msg
        retryButton.visibility = if (retry) VISIBLE else GONE
    }
}
