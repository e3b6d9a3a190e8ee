/*
 * Named, described record that owns a list of JPKPicModel picture entries.
 */
package com.ixrivio.kid.model

data class JPKModel(
    val id: Int,
    val name: String,
    val desc: String,
    val get_jpk_pic: List<JPKPicModel>
)
