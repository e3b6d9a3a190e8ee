/*
 * Wraps a local file as a named multipart form field for an OkHttp upload.
 */
package com.ixrivio.kid.utilities

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MultipartUtils {

    /**
     * 构建 MultipartBody.Part
     */
    fun buildMultipartPart(file: File, key: String): MultipartBody.Part {
        // The content type is always image/jpeg, whatever the file holds, and the part carries the
        // file's own name.
        val requestBody = RequestBody.create(MediaType.get("image/jpeg"), file)
        return MultipartBody.Part.createFormData(key, file.name, requestBody)
    }
}
