/*
 * Pairs an fname string with content that may be null, which callers must handle.
 */
package com.ixrivio.kid.model

data class SysConfigResp (
    val fname: String,
    val content: String?,
)
