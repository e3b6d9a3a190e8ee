// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): a text header shown while
// refreshing.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends TextView implements RefreshHeader {
    public ClassicsHeader(Context context) {
        super(context);
        // This stub shows one fixed text; the library's ClassicsHeader also draws an arrow and a
        // progress icon and changes its text as the pull goes on.
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
    }

    @Override
    public View getView() {
        return this;
    }
}
