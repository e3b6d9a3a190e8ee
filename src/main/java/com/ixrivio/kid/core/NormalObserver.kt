/*
 * Handles a ResWrapper stream. onNext treats errorCode 0 as success and calls onSuccess; any other
 * code goes to onFailure. onError maps the throwable through errorType to an ApiErrorType and
 * reports it through onFailure, and onComplete ends in onFinish. Both terminal paths call
 * removeTag and hide the loading dialog; onNext leaves it up.
 */
package com.ixrivio.kid.core

import com.ixrivio.kid.controllers.ToastManager
import com.ixrivio.kid.widgets.ProgressLoading
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver

/**
 * Description: 通用 Observer，可带 loading 弹窗；data 可为 null
 */
abstract class NormalObserver<T>(
        private val loading: ProgressLoading? = null,
        override var showToast: Boolean = true,
        override var tag: String? = null,
        repeat: Int = 0
) : DisposableObserver<ResWrapper<T>>(), IObserver<T> {
    override var repeat = repeat

    override fun onStart() {
        // Offline, the request still runs and the loading dialog still shows; only addTag is
        // skipped.
        if (!isConnected()) {
            if (showToast) ToastManager.getInstance().showToast("网络异常")
        } else addTag(this, repeat)
        loading?.showLoading()
    }

    final override fun onNext(result: ResWrapper<T>) {
        checkLogin(result)
        if (result.errorCode == 0) {
            onSuccess(result.data, result.errorCode, result.errorMsg, tag)
        } else {
            // Server errors show their own message.
            if (showToast && !result.errorMsg.isNullOrEmpty()) ToastManager.getInstance().showToast(result.errorMsg)
            onFailure(result.data, result.errorCode, result.errorMsg, tag)
        }
    }

    final override fun onError(e: Throwable) {
        Logger.t("ixrivio").e(e.message ?: "", e)
        removeTag()
        loading?.hideLoading()
        val type = errorType(e)
        if (showToast) ToastManager.getInstance().showToast(type.message)
        // msg gets the enum's name rather than its shown message, and data is null.
        onFailure(null, type.code, type.name, tag)
    }

    final override fun onComplete() {
        removeTag()
        loading?.hideLoading()
        onFinish()
    }

    abstract fun onSuccess(data: T?, code: Int, msg: String?, tag: Any?)
}
