/*
 * Immutable child record; the generated equals, hashCode and copy use all thirteen properties.
 */
package com.ixrivio.kid.model

data class Child(
    val avatar: String,
    val birthday: String?,
    val created_at: String,
    val days: Int,
    val get_user_children: GetUserChildren,
    val id: Int,
    val invite_code: String,
    val menstruation: Any,
    val months: Int,
    val name: String,
    val sex: Int,
    val type: Int,
    val updated_at: String
)
