/*
 * Holds one comment record: its text, posting and reply users, like and reply counts, ids and
 * timestamps. CommentSection reads only content, created_at and the user's nickname and avatar.
 */
package com.ixrivio.kid.ui.child_rearing

data class CommentListResp(
    val comment_type: String,
    val content: String,
    val created_at: String,
    val get_pic: List<Any>,
    val get_reply_user: GetReplyUser,
    val get_reply_user_like_count: Int,
    val get_user: GetUser,
    val get_user_like_count: Int,
    val id: Int,
    val is_root: Int,
    val like_count: Int,
    val main_id: Int,
    val parent_id: Int,
    val reply_count: Int,
    val reply_user_id: Int,
    val status: Int,
    val time_ago: String,
    val type: Int,
    val user_id: Int
)
