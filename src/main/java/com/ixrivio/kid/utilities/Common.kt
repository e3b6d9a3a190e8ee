package com.ixrivio.kid.utilities

import android.webkit.URLUtil
import com.ixrivio.kid.controllers.UserManager
import com.ixrivio.kid.utilities.security.KMD5Util
import java.util.UUID

object Common {
    /** Per-install device id, made once and kept in the "uuid" preference. */
    fun getUUID(): String = UserManager.instance.uuid.ifEmpty {
        UUID.randomUUID().toString().also { UserManager.instance.uuid = it }
    }

    fun genMD5(s: String): String = KMD5Util.getMD5String(s)

    fun isHttpUrl(url: String): Boolean = URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)
}
