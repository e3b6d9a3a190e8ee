/*
 * Single-field value carrying a count, with data-class equality and copy.
 */
package com.ixrivio.kid.model

data class HasBabyResp(
    val child_count: Int
)
