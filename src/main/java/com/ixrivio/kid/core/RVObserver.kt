/*
 * Base Rx observer for list requests: it unwraps a ResWrapper, switches a LoadView between empty,
 * content, error and no-network states, and passes the outcome to onSuccess or onFailure. onStart
 * registers the observer through addTag only when connected. onComplete and onError both call
 * removeTag before finishing. For stream errors and empty lists, the page field decides whether
 * the LoadView changes (page 1) or only a toast appears (later pages).
 */
package com.ixrivio.kid.core

import com.ixrivio.kid.controllers.ToastManager
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import retrofit2.HttpException

/**
 * Description: RecycleView 使用
 */

abstract class RVObserver<T>: DisposableObserver<ResWrapper<T>>, IObserver<T> {
    var page = 1
    var isFirstLoad = false
    var loadView: LoadView? = null
    override var showToast = true
    override var tag: String? = null
    override var repeat = 0

    /**
     * Page should be 1 for a fresh load so that errors and empty results update the LoadView.
     */
    constructor(loadView: LoadView, page: Int, showToast: Boolean = true, tag: String? = null, repeat: Int = 0) : super() {
        isFirstLoad = true
        this.loadView = loadView
        this.page = page
        this.showToast = showToast
        this.tag = tag
        this.repeat = repeat
    }

    override fun checkLogin(res: ResWrapper<T>) {
        super.checkLogin(res)
    }

    override fun onStart() {
        if (!isConnected()) {
            if (showToast) ToastManager.getInstance().showToast("网络异常")
            return
        } else addTag(this, repeat)
    }

    override fun addTag(observer: DisposableObserver<ResWrapper<T>>, repeat: Int) {
        super.addTag(observer, repeat)
    }

    override fun removeTag() {
        super.removeTag()
    }

    final override fun onComplete() {
        removeTag()
        onFinish()
    }

    final override fun onError(e: Throwable) {
        Logger.t("ixrivio").e(e.message ?: "", e)
        removeTag()
        // HTTP errors show the error view and any other throwable shows the no-network view, but
        // only on the first page, so items already loaded stay visible.
        if (e is HttpException) {
            if (page == 1) loadView?.showError()
        } else {
            if (page == 1) loadView?.showNoNetwork()
        }
        val type = errorType(e)
        if (showToast) ToastManager.getInstance().showToast(type.message)
        onFailure(null, type.code, type.name, tag)
    }

    final override fun onNext(result: ResWrapper<T>) {
        checkLogin(result)
        if (result.errorCode == 0) {
            // The view state is set from the data before onSuccess runs.
            showLoadView(result.data)
            onSuccess(result.data ?: throw NullPointerException(), result.errorCode, result.errorMsg, tag)
        }
        else {
            loadView?.showError()
            onFailure(result.data, result.errorCode, result.errorMsg, tag)
        }
    }

    /**
     * Only List data changes the view. An empty list on page 1 shows the empty view, while on a
     * later page, such as page 3, it only shows a no-more-data toast. Non-list data leaves the
     * view as it is.
     */
    private fun showLoadView(data: T?) {
        if (data is List<*>) {
            if (data.isEmpty()) {
                if (page == 1) {
                    loadView?.showEmpty()
                } else {
                    ToastManager.getInstance().showToast("没有更多数据")
                }
            } else {
                loadView?.showContent()
            }
        }
    }

    override fun onFinish() {
        super.onFinish()
    }

    abstract fun onSuccess(data: T, code: Int, msg: String?, tag: Any?)
}
