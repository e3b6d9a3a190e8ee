/*
 * Data class wrapping a single integer field named child_id.
 */
package com.ixrivio.kid.model

data class AddBabyResp (
    val child_id : Int
)
