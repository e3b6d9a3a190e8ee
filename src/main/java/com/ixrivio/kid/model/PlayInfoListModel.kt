/*
 * Wraps a list of PlayInfoItemModel entries in one immutable value.
 */
package com.ixrivio.kid.model

data class PlayInfoListModel(val PlayInfo: List<PlayInfoItemModel>)
