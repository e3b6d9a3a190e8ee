// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a frame around one content
// view. Pulling down (by 60dp) while the content is at its top starts a refresh, pulling up while
// it is at its bottom starts a load-more, each only when enabled and when none is running; the
// listener runs and the header/footer shows until finishRefresh/finishLoadMore.
// (The served 2.0.5 kernel is support-based and its jetified form needs material's AppBarLayout,
// which is not on the class path, so it is not handed on to.)
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private View content;
    private View header;
    private View footer;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (headerCreator != null) header = addEdge(headerCreator.createRefreshHeader(getContext(), this).getView(), Gravity.TOP);
        if (footerCreator != null) footer = addEdge(footerCreator.createRefreshFooter(getContext(), this).getView(), Gravity.BOTTOM);
    }

    private View addEdge(View view, int gravity) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void finishRefresh() {
        refreshing = false;
        if (header != null) header.setVisibility(GONE);
    }

    public void finishLoadMore() {
        loading = false;
        if (footer != null) footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pulled(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pulled(event);
        return true;
    }

    /** Starts a refresh or load-more once a move has pulled far enough; true when one started. */
    private boolean pulled(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || refreshing || loading || content == null) return false;
        float dy = event.getY() - downY;
        float pull = 60 * getResources().getDisplayMetrics().density;
        if (dy > pull && enableRefresh && !content.canScrollVertically(-1)) {
            refreshing = true;
            if (header != null) header.setVisibility(VISIBLE);
            if (refreshListener != null) refreshListener.onRefresh(this);
            return true;
        }
        if (dy < -pull && enableLoadMore && !content.canScrollVertically(1)) {
            loading = true;
            if (footer != null) footer.setVisibility(VISIBLE);
            if (loadMoreListener != null) loadMoreListener.onLoadMore(this);
            return true;
        }
        return false;
    }
}
