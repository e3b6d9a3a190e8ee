package com.ixrivio.kid.core

/**
 * Envelope of every API answer: errorCode 0 is success. A blank wrapper (or a missing code)
 * reads as a failure.
 */
data class ResWrapper<out T>(
        val errorCode: Int = -1,
        val errorMsg: String? = null,
        val data: T? = null
)
