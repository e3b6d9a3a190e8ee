/*
 * Data class wrapping a two-level list of EarlyLessonDetail with two integers.
 */
package com.ixrivio.kid.model

data class EarlyLessonResp(
    val lesson: List<List<EarlyLessonDetail>>,
    val is_buy: Int,
    val has_this_month: Int
)
