// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): the layout handed to the
// listeners and creators.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
