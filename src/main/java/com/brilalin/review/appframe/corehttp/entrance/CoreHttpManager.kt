/*
 * Default request entry: each hook returns an empty base URL or a new empty map per call, so no
 * dynamic values carry over between requests.
 */
package com.brilalin.review.appframe.corehttp.entrance

/**
 * 默认的http请求入口：不设动态根路径、请求头和公共参数，
 * 均使用 CoreHttpServiceManager 中的配置
 */
object CoreHttpManager : BaseHttpManager() {

    override fun dynamicBaseUrl(): String = ""

    override fun dynamicHeaders(): MutableMap<String, String> = mutableMapOf()

    override fun dynamicCommonParams(): MutableMap<String, String> = mutableMapOf()
}
