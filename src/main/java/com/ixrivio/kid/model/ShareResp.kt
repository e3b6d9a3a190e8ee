/*
 * Groups four required non-null strings into one immutable value type.
 */
package com.ixrivio.kid.model

data class ShareResp(
    val avatar: String,
    val mini_qrcode: String,
    val nickname: String,
    val partner_code: String
)
