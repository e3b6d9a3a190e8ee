/*
 * Holds a tip's id with its title, desc and jump_title strings.
 */
package com.ixrivio.kid.model

data class Tip(
    val desc: String,
    val id: Int,
    val jump_title: String,
    val title: String,
)
