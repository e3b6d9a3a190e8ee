package com.ixrivio.kid.utilities

/**
 * Alipay's payV2 answer; resultStatus "9000" is paid, "8000" pending.
 */
class PayResult(rawResult: Map<String, String>) {
    val resultStatus: String = rawResult["resultStatus"] ?: ""
}
