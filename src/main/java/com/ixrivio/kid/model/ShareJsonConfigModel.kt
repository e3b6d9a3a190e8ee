/*
 * Holds share_img and two integers; ad_start is not checked against ad_end.
 */
package com.ixrivio.kid.model

data class ShareJsonConfigModel(val share_img: String,val ad_start: Int,val ad_end: Int)
