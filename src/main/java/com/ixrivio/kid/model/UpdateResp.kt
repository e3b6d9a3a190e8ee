/*
 * Carries version and download fields; apk_url may be null, and status is the only property that
 * can be reassigned.
 */
package com.ixrivio.kid.model

data class UpdateResp (
    val apk_url: String?,
    val browser_url: String,
    val check_version: Int,
    val created_at: String,
    val desc: String,
    val git_realse: String,
    val id: Int,
    var status: Int,
    val type: Int,
    val updated_at: String,
    val version: Int,
)
