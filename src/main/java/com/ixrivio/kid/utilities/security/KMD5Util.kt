package com.ixrivio.kid.utilities.security

import java.security.MessageDigest

/**
 * MD5 of a string's UTF-8 bytes, as 32 lower-case hex digits.
 */
object KMD5Util {
    fun getMD5String(source: String): String =
        MessageDigest.getInstance("MD5").digest(source.toByteArray()).joinToString("") { "%02x".format(it) }
}
