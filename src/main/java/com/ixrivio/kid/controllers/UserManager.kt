/*
 * Keeps login state in Preference-delegated properties, where a non-empty token counts as logged
 * in. login stores the token from a LoginResp and, only when it is non-empty, posts EventLogin on
 * RxBus2 and shows a long toast. logOut empties the token, clears the stored user info and posts
 * EventLogOut. init must run before instance or getInstance, which otherwise throw
 * ManagerNotInitException.
 */
package com.ixrivio.kid.controllers

import android.content.Context
import com.ixrivio.kid.APP
import com.ixrivio.kid.model.LoginResp
import com.ixrivio.kid.model.UserInfoResp
import com.ixrivio.kid.ui.user.LoginActivity
import com.ixrivio.kid.utilities.Contexts
import com.ixrivio.kid.utilities.EventLogOut
import com.ixrivio.kid.utilities.EventLogin
import com.ttsea.jrxbus2.RxBus2

class UserManager {
    var token by Preference("token", "")
    var uuid by Preference("uuid", "")
    var userInfoResp by Preference("userinfo", UserInfoResp("", "", 0, "", "", "", 1))
    var agreedServices by Preference("agreedServices", false)

    fun isLoggedIn(): Boolean {
        return token.isNotEmpty()
    }

    /**
     * Returns true after opening LoginActivity, so the caller can stop its action; false means the
     * user is logged in and it may go on.
     */
    fun needToLogin(context: Context): Boolean {
        return if (isLoggedIn()) {
            false
        } else {
            LoginActivity.start(context)
            true
        }
    }

    fun logOut() {
        token = ""
        Preference.clearPreference("userinfo")
        RxBus2.getInstance().post(EventLogOut)
    }

    fun login(login: LoginResp) {
        token = login.token

        if (token.isNotEmpty()) {
            RxBus2.getInstance().post(EventLogin)
            Contexts.showLongToast(APP.instance(), "登录成功")
        }
    }

    companion object {
        private var sInstance: UserManager? = null

        val instance: UserManager
            /**
             * Renamed for the JVM because a getter for instance would clash with the getInstance
             * function.
             */
            @JvmName("requireInstance") get() = getInstance()

        fun init(): UserManager {
            return sInstance ?: synchronized(this) {
                sInstance ?: UserManager().also { sInstance = it }
            }
        }

        fun getInstance(): UserManager {
            return sInstance ?: throw ManagerNotInitException("UserManager not initialized yet!")
        }
    }
}
