/*
 * Media record where url and isAutoPlay can change and may be null, and isAutoPlay defaults to
 * false.
 */
package com.ixrivio.kid.model

data class GetMedia(
        var url: String?,
        var isAutoPlay: Boolean? = false,
        val id: Int,
        val jd_id: String,
        val length: Int,
        val poster: String,
        val type: Int
)
