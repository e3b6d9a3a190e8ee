/*
 * Immutable record tying a child_id and an Int is_can value to its GetChild details.
 */
package com.ixrivio.kid.model

data class ChildInfo(
    val child_id: Int,
    val is_can: Int,
    val get_child: GetChild
)
