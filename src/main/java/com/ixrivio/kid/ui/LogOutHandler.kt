/*
 * Bridge handler that logs the user out through UserManager; it ignores the call's data and never
 * calls the page callback.
 */
package com.ixrivio.kid.ui

import com.ixrivio.kid.controllers.UserManager
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction

class LogOutHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction?) {
        UserManager.getInstance().logOut()
    }

}
