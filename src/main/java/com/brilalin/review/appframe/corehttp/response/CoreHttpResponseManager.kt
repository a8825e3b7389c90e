/*
 * Runs one request against the standard response format. subscribe() checks the parameters,
 * publishes this request's headers and common parameters on CoreHttpServiceManager, picks the GET
 * or POST service call and subscribes through the inherited observable(). Each response is routed
 * by its code to the subscriber, and parseData turns the data element into the subscriber's type.
 */
package com.brilalin.review.appframe.corehttp.response

import android.arch.lifecycle.LifecycleOwner
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 标准响应的请求：GET参数拼在url上，POST以json提交model(没有model时提交参数)；
 * 响应按code分发到 onSuccess / onFailed / onUnExpectCode，最后onFinal
 */
class CoreHttpResponseManager(private val method: CoreHttpEnum, url: String, private val modle: Any?,
                              subParams: MutableMap<String, Any>?, life: LifecycleOwner?,
                              private val headers: MutableMap<String, String>, baseUrl: String,
                              private val commonParams: MutableMap<String, String>) : ResponseManager(life, url, baseUrl, subParams) {

    enum class CoreHttpEnum { GET, POST }

    fun <T> subscribe(subscriber: CoreHttpSubscriber<T>) {
        blockEmptyParams()
        // 动态请求头和公共参数交给拦截器，为空时拦截器使用全局配置
        CoreHttpServiceManager.dynamicHeaders = headers
        CoreHttpServiceManager.dynamicCommonnParams = commonParams
        val request = when (method) {
            CoreHttpEnum.GET -> getService()?.get(url, params ?: mutableMapOf())
            // The body is the model if present, else params, else an empty map; with no model and
            // params {a=1}, {a=1} is posted as the json body.
            CoreHttpEnum.POST -> getService()?.post(url, modle ?: params ?: mutableMapOf<String, Any>())
        }
        observable(lifecycleOwner, request)?.subscribe(object : Observer<CoreHttpBaseModle> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(response: CoreHttpBaseModle) {
                when {
                    response.isSuccess() -> subscriber.onSuccess(parseData(response.data, subscriber), response)
                    // 没有错误配置时，非成功码都按错误处理
                    CoreHttpServiceManager.errorConfig?.isError(response.code) ?: true -> {
                        showErrorToast(response.message)
                        subscriber.onFailed(CoreHttpThrowable(response.message ?: UNKNOW_ERROR_TIPS, response.code))
                    }
                    else -> subscriber.onUnExpectCode(parseData(response.data, subscriber), response)
                }
            }

            override fun onError(e: Throwable) {
                dispatchError(e, subscriber)
            }

            // An Observable ends with either onError or onComplete, so onFinal is called here only
            // on the completing path.
            override fun onComplete() {
                subscriber.onFinal()
            }
        })
    }
}
