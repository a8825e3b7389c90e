package com.brilalin.review.appframe.corehttp.config

/**
 * 错误码，CoreHttpResponseErrorConfig 通过反射收集这里的全部值
 */
object ErrorCode {

    /**
     * 未知错误
     */
    val ERROR_UNKNOW = 1001
}
