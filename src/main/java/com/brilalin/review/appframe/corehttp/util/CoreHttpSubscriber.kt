/*
 * Typed result callbacks: success and failure are required, while the unexpected-code and final
 * hooks default to doing nothing.
 */
package com.brilalin.review.appframe.corehttp.util

interface CoreHttpSubscriber<T> {

    fun onSuccess( t: T?, modle: CoreHttpBaseModle?)

    fun onUnExpectCode( t: T?, modle: CoreHttpBaseModle?){}

    fun onFailed(e: CoreHttpThrowable?)

    fun onFinal(){}
}
