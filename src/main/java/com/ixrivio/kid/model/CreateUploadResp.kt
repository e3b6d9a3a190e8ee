/*
 * Immutable data class holding five strings, with generated equality and copy.
 */
package com.ixrivio.kid.model

data class CreateUploadResp(
    val UploadAddress: String,
    val VideoId: String,
    val RequestId: String,
    val UploadAuth: String,
    val medium_id: String
)
