/*
 * Pairs a url string with an integer jpk_id in a record compared by value.
 */
package com.ixrivio.kid.model

data class GetJpkPic(val jpk_id: Int, val url: String)
