/*
 * Immutable avatar, nickname and integer id; unlike GetReplyUser, the second field is nickname,
 * not name.
 */
package com.ixrivio.kid.ui.child_rearing

data class GetUser (
    val avatar : String,
    val nickname : String,
    val user_id : Int
)
