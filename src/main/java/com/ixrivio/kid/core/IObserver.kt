/*
 * Gives request observers shared behaviour: tag registration, logout on an expired token, a
 * connectivity check and mapping of throwables to ApiErrorType. Implementers supply tag, repeat
 * and showToast. repeat selects the registration policy: 1 keeps the first in-flight request with
 * the tag, 2 replaces it, and 0 registers nothing. removeTag later undoes registration under the
 * same rule.
 */
package com.ixrivio.kid.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ixrivio.kid.APP
import com.ixrivio.kid.controllers.UserManager
import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * description:自定义通用Observer
 */
interface IObserver<T> {
    var tag: String?

    var repeat: Int

    var showToast: Boolean

    /**
     * 请求结束
     */
    fun onFinish() {}

    fun addTag(observer: DisposableObserver<ResWrapper<T>>, repeat: Int) {
        // Any repeat other than 1 or 2 leaves the observer untracked. With 1 or 2, a null tag
        // makes the manager throw IllegalArgumentException.
        if (repeat == 1) {
            ApiTagManager.instance.addKeepingFirst(tag, observer)
        } else if (repeat == 2) {
            ApiTagManager.instance.addReplacing(tag, observer)
        }
    }

    fun onFailure(data: T?, code: Int, msg: String?, tag: Any?) {}

    /**
     * 登录入口检测
     */
    fun checkLogin(t: ResWrapper<T>) {
        // Only TOKEN_OVERDUE triggers logout; every other error code passes through.
        if (t.errorCode == ResCode.TOKEN_OVERDUE)
            UserManager.instance.logOut()
    }

    //检测当前网络
    fun isConnected(): Boolean {
        val connectivityManager = APP.instance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivityManager.activeNetworkInfo
        // Returns true only when an active network exists and reports both isConnected and state
        // CONNECTED; a null info counts as offline.
        return !(info == null || !info.isConnected || info.state != NetworkInfo.State.CONNECTED)
    }

    /**
     * The error type of a failed request: HTTP statuses by code, every other throwable a
     * connectivity problem.
     */
    fun errorType(e: Throwable): ApiErrorType {
        val type: ApiErrorType
        val code: Int
        if (e is HttpException) {
            code = e.code()
            // Only the three enum codes compared here get their own type; any other HTTP status
            // becomes UNEXPECTED_ERROR.
            type = if (code == ApiErrorType.INTERNAL_SERVER_ERROR.code) {
                ApiErrorType.INTERNAL_SERVER_ERROR
            } else if (code == ApiErrorType.BAD_GATEWAY.code) {
                ApiErrorType.BAD_GATEWAY
            } else if (code == ApiErrorType.NOT_FOUND.code) {
                ApiErrorType.NOT_FOUND
            } else {
                ApiErrorType.UNEXPECTED_ERROR
            }
        } else {
            // An unknown host and a refused connection both count as not connected, while a socket
            // timeout is reported separately.
            if (e is UnknownHostException) {
                type = ApiErrorType.NETWORK_NOT_CONNECT
            } else if (e is ConnectException) {
                type = ApiErrorType.NETWORK_NOT_CONNECT
            } else if (e is SocketTimeoutException) {
                type = ApiErrorType.CONNECTION_TIMEOUT
            } else type = ApiErrorType.UNEXPECTED_ERROR
        }
        return type
    }

    fun removeTag() {
        // With repeat 0, addTag registered nothing, so nothing is removed; removal also leaves the
        // observer undisposed.
        if (repeat != 0) {
            ApiTagManager.instance.remove(tag)
        }
    }
}
