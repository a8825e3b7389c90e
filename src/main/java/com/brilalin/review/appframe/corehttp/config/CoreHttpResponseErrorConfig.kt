/*
 * Decides whether a response code is an error by matching it against every property value of
 * ErrorCode, read through reflection, plus any codes a subclass returns from getCustomErrorCode().
 */
package com.brilalin.review.appframe.corehttp.config

import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable
import kotlin.reflect.full.memberProperties

/**
 *   响应结果错误配置基类
 */
abstract class CoreHttpResponseErrorConfig {


    /**
     * 通过反射收集 ErrorCode 中定义的全部错误码
     */
    private fun getErrorCode(): MutableList<Int> {
        val errorCode = mutableListOf<Int>()
        for (property in ErrorCode::class.memberProperties) {
            // Each property is read from ErrorCode and cast to Int, so a non-Int property throws
            // here.
            errorCode.add(property.get(ErrorCode) as Int)
        }
        return errorCode
    }

    /**
     * 设置自定义错误码
     */
    open fun getCustomErrorCode(): MutableList<Int> {
        return mutableListOf()
    }


    /**
     * 错误捕捉监听
     */
    fun getCatchErrorListener(): CoreHttpCatchErrorListener? {
        return null
    }


    /**
     * ErrorCode values and getCustomErrorCode() are both checked.
     */
    fun isError(code: Int): Boolean {
        // Both lists are rebuilt on every call. The first match returns true, and an empty
        // combined list gives false.
        for (errorCode in getErrorCode() + getCustomErrorCode()) {
            if (errorCode == code) return true
        }
        return false
    }


    interface CoreHttpCatchErrorListener {
        fun errorLog(error: CoreHttpThrowable)
    }

}
