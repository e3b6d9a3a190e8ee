/*
 * Holds an Int child value and a list of Int month values.
 */
package com.ixrivio.kid.model

data class LessonMonthListResp(
    val child: Int,
    val month: List<Int>
)
