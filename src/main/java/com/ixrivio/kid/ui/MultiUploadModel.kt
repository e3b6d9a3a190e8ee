/*
 * Plain data holder grouping a date and type with a mutable list of numbered file entries.
 */
package com.ixrivio.kid.ui

data class MultiUploadModel(
    val date: String,
    val type: String,
    val fileList: MutableList<FileListModel>
) {
    data class FileListModel(
        val number: String,
        val file: String
    )
}
