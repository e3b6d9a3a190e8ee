/*
 * Holds a name, a description and an integer id as one record compared by value.
 */
package com.ixrivio.kid.model

data class GetJpk(
        val name: String,
        val desc: String,
        val id: Int
)
