/*
 * Groups four required non-null values: an integer id plus three strings.
 */
package com.ixrivio.kid.model

data class RecommendMenureListResp(
    val cover: String,
    val desc: String,
    val id: Int,
    val title: String

)
