/*
 * Pairs an integer id and type with one AliVodInfoModel; all three fields are non-null.
 */
package com.ixrivio.kid.model

data class MediaModel(
        val id: Int,
        val type: Int,
        val ali_vod_info: AliVodInfoModel
)
