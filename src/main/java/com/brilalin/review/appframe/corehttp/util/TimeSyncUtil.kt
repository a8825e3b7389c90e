/*
 * A single shared instance returns the current time in whole seconds; integer division drops the
 * remainder, so 5999 ms gives 5.
 */
package com.brilalin.review.appframe.corehttp.util

/**
 * 请求时间戳
 */
class TimeSyncUtil private constructor() {

    /**
     * 当前时间戳，单位秒
     */
    fun getTimeStamp(): Long = System.currentTimeMillis() / 1000

    companion object {
        private val default = TimeSyncUtil()

        fun getDefault(): TimeSyncUtil = default
    }
}
