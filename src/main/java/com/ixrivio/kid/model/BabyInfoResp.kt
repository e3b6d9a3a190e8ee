/*
 * Holds profile fields such as name, sex and birthday, plus a nested GetUserChildren value.
 */
package com.ixrivio.kid.model

/**
 * birthday is the only nullable property, and menstruation is typed Any, so reading it needs a
 * cast.
 */
data class BabyInfoResp(
        val avatar: String,
        val birthday: String?,
        val created_at: String,
        val days: Int,
        val get_user_children: GetUserChildren,
        val id: Int,
        val invite_code: Int,
        val menstruation: Any,
        val months: Int,
        val name: String,
        val sex: Int,
        val type: Int,
        val updated_at: String
)
