package com.ixrivio.kid.core

/**
 * Description:自定义异常
 */
class ApiException(message: String) : RuntimeException(message)
