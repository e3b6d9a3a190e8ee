/*
 * Holds one page of list results along with paging metadata, such as the current and last page
 * numbers, the item range and totals.
 */
package com.ixrivio.kid.core

data class PageResWrapper<T> (
        val data: List<T>,
        val current_page: Int,
        val first_page_url: String,
        val from: Int,
        val last_page: Int,
        val last_page_url: String,
        val next_page_url: Any,
        val path: String,
        val per_page: Int,
        val prev_page_url: Any,
        val to: Int,
        val total: Int
)
