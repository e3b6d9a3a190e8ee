/*
 * Immutable record of one playable item, combining integer flags, text fields and a single
 * PlayMedia value.
 */
package com.ixrivio.kid.model

data class Play(
        val content_type: Int,
        val desc: String,
        val id: Int,
        val is_free: Int,
        val media_id: Int,
        val name: String,
        val thumb: String,
        val get_media: PlayMedia
)
