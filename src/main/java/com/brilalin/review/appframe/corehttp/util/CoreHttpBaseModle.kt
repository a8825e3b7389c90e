/*
 * Standard response envelope; isSuccess compares code, which starts at 0, with CorrectCode.
 */
package com.brilalin.review.appframe.corehttp.util

import com.brilalin.review.appframe.corehttp.config.CorrectCode
import com.google.gson.JsonElement

/**
 * 标准响应结构，data 交给订阅者按需解析
 */
class CoreHttpBaseModle {
    var code: Int = 0
    var message: String? = null
    var data: JsonElement? = null
    var token: String? = null

    fun isSuccess(): Boolean = code == CorrectCode
}
