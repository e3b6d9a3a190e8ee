/*
 * Wraps a list of image strings in a single-field data class.
 */
package com.ixrivio.kid.model

data class UploadImageToWeb(
    val image: List<String>
)
