/*
 * Each member defaults to null, so a subclass such as the one in HostApplication overrides only
 * what it provides and leaves the rest unset.
 */
package com.brilalin.review.appframe.corehttp.config

/**
 *   请求配置基类
 *   公共参数、UserAgent、自定义请求头以及签名方式
 */
abstract class CoreHttpRequestConfig {

    /**
     * 公共参数，拼接在每个请求的url上
     */
    open val commonParams: MutableMap<String, String>? = null

    open val userAgent: String? = null

    /**
     * 自定义请求头，没有动态请求头时使用
     */
    open val customerHeaders: MutableMap<String, String>? = null

    /**
     * 根据排序拼接后的全部参数生成签名参数(参数名, 参数值)，返回null表示不签名
     */
    open fun getSign(params: String): Pair<String, String>? = null
}
