/*
 * Sends a GET with no query, or a POST whose body is the model or an empty map. Every body that
 * arrives goes to onSuccess, parsed to the subscriber's type, with no code check and no response
 * model. Errors go to the inherited dispatchError, and onFinal runs on completion.
 */
package com.brilalin.review.appframe.corehttp.response

import android.arch.lifecycle.LifecycleOwner
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber
import com.google.gson.JsonElement
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 非标准响应的请求：响应体不是 CoreHttpBaseModle 结构，整个响应体交给订阅者(modle为null)
 */
class CoreUnStandardResponseManager(private val method: CoreHttpResponseManager.CoreHttpEnum, url: String,
                                    private val modle: Any?, life: LifecycleOwner?) : ResponseManager(life, url, "", null) {

    /**
     * The base class receives an empty base URL and null params, so this path carries no query
     * parameters.
     */
    fun <T> subscribe(subscriber: CoreHttpSubscriber<T>) {
        val request = when (method) {
            CoreHttpResponseManager.CoreHttpEnum.GET -> getService()?.getNonStandard(url)
            CoreHttpResponseManager.CoreHttpEnum.POST -> getService()?.postNonStandard(url, modle ?: mutableMapOf<String, Any>())
        }
        observable(lifecycleOwner, request)?.subscribe(object : Observer<JsonElement> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(body: JsonElement) {
                subscriber.onSuccess(parseData(body, subscriber), null)
            }

            override fun onError(e: Throwable) {
                dispatchError(e, subscriber)
            }

            override fun onComplete() {
                subscriber.onFinal()
            }
        })
    }
}
