package com.ixrivio.kid.controllers

/**
 * Thrown by ActivityManager.instance, ToastManager.getInstance and UserManager.getInstance when
 * init has not run. Its constructors pass their arguments straight through to Exception.
 */
class ManagerNotInitException : Exception {
    constructor()
    constructor(message: String?) : super(message)
    constructor(message: String?, cause: Throwable?) : super(message, cause)
    constructor(cause: Throwable?) : super(cause)
    constructor(
        message: String?,
        cause: Throwable?,
        enableSuppression: Boolean,
        writableStackTrace: Boolean
    ) : super(message, cause, enableSuppression, writableStackTrace)
}
