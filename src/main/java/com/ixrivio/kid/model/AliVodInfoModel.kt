/*
 * Wraps one PlayInfoModel under playInfo, unlike AlivodResp's play_info list.
 */
package com.ixrivio.kid.model

data class AliVodInfoModel(
        val playInfo: PlayInfoModel
)
