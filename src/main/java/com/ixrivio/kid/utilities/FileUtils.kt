package com.ixrivio.kid.utilities

import java.io.File

object FileUtils {
    /** Copies src over dest. */
    fun copyFile(src: String, dest: String) {
        File(src).copyTo(File(dest), overwrite = true)
    }

    /** The name part of a path. */
    fun getFileName(path: String): String = File(path).name
}
