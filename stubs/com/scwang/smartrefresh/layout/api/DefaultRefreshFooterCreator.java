// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): makes each layout's footer.
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreator {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
