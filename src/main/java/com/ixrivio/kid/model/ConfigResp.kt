/*
 * Immutable record of seven fields, all non-null strings except the Int id.
 */
package com.ixrivio.kid.model

data class ConfigResp(
    val content: String,
    val dtype: String,
    val fname: String,
    val id: Int,
    val pscode: String,
    val scode: String,
    val sname: String
)
