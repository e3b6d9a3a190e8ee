/*
 * Immutable record of icon, id, jump_url and name, with every string declared non-nullable.
 */
package com.ixrivio.kid.model

data class MenuResp(
        val icon: String,
        val id: Int,
        val jump_url: String,
        val name: String
)
