/*
 * Collects response code constants returned by the server.
 */
package com.ixrivio.kid.core

object ResCode {

    //token过期
    const val TOKEN_OVERDUE = 10001

}
