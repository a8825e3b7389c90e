/*
 * Logs through android.util.Log with the tag CoreHttp; setPrint(false) silences both info and
 * error output, which are on by default.
 */
package com.brilalin.review.appframe.corehttp.util

import android.util.Log

object CoreHttpLog {

    private const val TAG = "CoreHttp"
    private var printEnabled = true

    fun setPrint(print: Boolean) {
        printEnabled = print
    }

    fun i(msg: String) {
        if (printEnabled) Log.i(TAG, msg)
    }

    fun e(msg: String) {
        if (printEnabled) Log.e(TAG, msg)
    }
}
