/*
 * Holds a user id, a membership status code and an expiration date string.
 */
package com.ixrivio.kid.model

data class AnimateUserInfo(
    val id: Int,
    val member_status: Int,
    val member_expiration_date: String
)
