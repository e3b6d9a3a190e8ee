/*
 * Holds play_info, a list of PlayInfo entries, one per element.
 */
package com.ixrivio.kid.model

data class AlivodResp(
    val play_info: List<PlayInfo>
)
