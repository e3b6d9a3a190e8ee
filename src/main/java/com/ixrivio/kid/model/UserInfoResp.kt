/*
 * Carries a serializable user profile, and treats the user as VIP only when member_status is
 * exactly the string "1".
 */
package com.ixrivio.kid.model

import java.io.Serializable

data class UserInfoResp(
        val avatar: String,
        var mobile: String,
        var wechat: Int,
        val desc: String,
        val nickname: String,
        val member_status: String,
        val sex: Int
) : Serializable {
    fun isVip(): Boolean {
        return this.member_status == "1"
    }
}
