/*
 * Answers connectivity by asking the system connectivity service, through the app instance, on
 * every call; no active network gives false.
 */
package com.ixrivio.kid.utilities

import android.content.Context
import android.net.ConnectivityManager
import com.ixrivio.kid.APP

object NetUtil {
    /** True when an active network is connected. */
    fun isNetwork(): Boolean {
        val manager = APP.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
