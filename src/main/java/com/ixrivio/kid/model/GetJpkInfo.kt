/*
 * Groups an id and a name with a list of GetJpkPic entries.
 */
package com.ixrivio.kid.model

data class GetJpkInfo(
    val get_jpk_pic: List<GetJpkPic>,
    val id: Int,
    val name: String
)
