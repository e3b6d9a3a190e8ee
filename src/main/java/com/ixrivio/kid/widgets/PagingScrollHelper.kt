package com.ixrivio.kid.widgets

/**
 * Paging helper for a RecyclerView; the app uses only its page-change callback type.
 */
class PagingScrollHelper {
    interface onPageChangeListener {
        fun onPageChange(index: Int)
    }
}
