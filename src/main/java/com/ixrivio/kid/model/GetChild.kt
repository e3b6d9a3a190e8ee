/*
 * Holds one child's data; only default_month can change, while birthday and menstruation may be
 * null.
 */
package com.ixrivio.kid.model

data class GetChild(
    val avatar: String,
    val birthday: String?,
    val id: Int,
    val menstruation: String?,
    val name: String,
    val sex: Int,
    val type: Int,
    var default_month: Int
)
