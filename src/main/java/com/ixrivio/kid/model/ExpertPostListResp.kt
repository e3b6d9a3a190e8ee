/*
 * Immutable data class of six plain values plus a nested AuthorInfo.
 */
package com.ixrivio.kid.model

data class ExpertPostListResp(
    val id: Int,
    val type: Int,
    val cover: String,
    val name: String,
    val view: Int,
    val brief: String,
    val get_author_info: AuthorInfo
)
