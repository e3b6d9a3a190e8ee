/*
 * Minimal picture entry: an integer id paired with a url string.
 */
package com.ixrivio.kid.model

data class JPKPicModel(
    val id: Int,
    val url: String
)
