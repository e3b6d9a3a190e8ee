/*
 * Pairs a PlayInfoListModel with a request id string in one value.
 */
package com.ixrivio.kid.model

data class PlayInfoModel(
    val PlayInfoList: PlayInfoListModel,
    val RequestId: String
)
