/*
 * Groups a mobile string, an integer status and a token string into one immutable value with
 * generated equality.
 */
package com.ixrivio.kid.model

data class LoginResp(
        val mobile: String,
        val status: Int,
        val token: String
)
