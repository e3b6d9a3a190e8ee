/*
 * Wraps one non-null url string in a single-field data class.
 */
package com.ixrivio.kid.model

data class UploadResp(
    val url: String
)
