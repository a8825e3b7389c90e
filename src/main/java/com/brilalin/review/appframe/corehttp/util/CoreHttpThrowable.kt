package com.brilalin.review.appframe.corehttp.util

/**
 * 请求失败信息，code 为HTTP状态码或 ErrorCode 中的错误码
 */
class CoreHttpThrowable(message: String?, val code: Int) : Throwable(message)
