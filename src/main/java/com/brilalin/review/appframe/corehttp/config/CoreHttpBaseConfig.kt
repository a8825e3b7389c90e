package com.brilalin.review.appframe.corehttp.config

/**
 *   基础配置基类
 *   提供baseUrl以及内容类型配置  详细配置使用单独配置类来配合工具使用
 *   文件接收类型为   application/octet-stream
 */
abstract class CoreHttpBaseConfig {

    /**
     * 设置请求的根路径，必须配置的项
     * 例如：     BuildConfig.BASE_URL
     */
    abstract fun getBaseUrl(): String


    /**
     * 设置请求超时时间
     */
    abstract fun getTimeoutBySeconds(): Long


    /**
     * 设置写入超时[非必须]
     * 默认使用 getTimeoutBySeconds()
     */
    open  fun getWirteTimeoutBySeconds(): Long {
        // Write timeout falls back to the general timeout unless overridden.
        return getTimeoutBySeconds()
    }


    /**
     * 设置读取超时时间[非必须]
     * 默认使用 getTimeoutBySeconds()
     */
    open fun getReadTimeoutBySeconds(): Long {
        // Read timeout likewise falls back to getTimeoutBySeconds().
        return getTimeoutBySeconds()
    }

    /**
     * 获取内容类型，也就是接收文件类型
     *
     */
    fun getContentType(): String {
        // Not open, so every config accepts raw binary bodies.
        return "application/octet-stream"
    }

    /**
     * 是否开启Logger
     * 默认开启
     */
    open fun enableLog(): Boolean {
        return true
    }

    /**
     * 是否信任全部证书
     * 默认不信任，按系统证书校验
     */
    open fun trustCertificate(): Boolean {
        // Defaults to false, so certificates are checked unless a subclass overrides this.
        return false
    }

}
