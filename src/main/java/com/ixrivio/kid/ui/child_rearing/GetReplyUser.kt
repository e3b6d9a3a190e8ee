/*
 * Immutable value of avatar, name and integer id, compared field by field.
 */
package com.ixrivio.kid.ui.child_rearing

data class GetReplyUser (
        val avatar : String,
        val name : String,
        val user_id : Int
)
