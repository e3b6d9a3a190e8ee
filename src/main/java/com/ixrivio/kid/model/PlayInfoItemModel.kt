/*
 * Pairs a PlayURL string with a JobId string, both non-null, in one immutable value.
 */
package com.ixrivio.kid.model

data class PlayInfoItemModel(
        val PlayURL: String,
        val JobId: String
)
