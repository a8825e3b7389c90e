/*
 * Base class that request managers extend. It holds the url, the mutable params map, an optional
 * lifecycle owner and a toast flag. Subclasses drop empty params, wrap their Observable with
 * thread scheduling, parse the data field to the subscriber's generic type and report failures
 * through one error path. Every error toast goes through showErrorToast, which picks a context and
 * replaces the message when the device is offline.
 */
package com.brilalin.review.appframe.corehttp.response

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.widget.Toast
import com.brilalin.review.appframe.corehttp.config.ErrorCode
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager
import com.brilalin.review.appframe.corehttp.service.CoreHttpRequestService
import com.brilalin.review.appframe.corehttp.util.CoreHttpLog
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.trello.a.a.a.a.a_2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.lang.reflect.ParameterizedType
import java.net.SocketTimeoutException

open class ResponseManager(val lifecycleOwner: LifecycleOwner? = null, var url: String, hostUrl: String? = "", val params: MutableMap<String, Any>? = mutableMapOf()) {
    //是否弹Toast
    protected var isShowToast = true
    val UNKNOW_ERROR_TIPS = "发生未知错误，请您重新尝试"
    val TIMEOUT_TIPS = "网络请求超时，请检查您的网络状态后重试"
    val NETWORK_UNABLE = "当前网络不可用，请检查您的网络设置"

    /**
     * Runs once at construction, so url holds hostUrl plus the relative url from then on.
     */
    init {
        // A null hostUrl adds nothing to the URL.
        url = (hostUrl ?: "") + url
    }

    protected fun getService(): CoreHttpRequestService? = CoreHttpServiceManager.retrofit?.create(CoreHttpRequestService::class.java)

    /**
     * 错误弹Toast
     */
    protected fun showErrorToast(errorMessage: String? = null) {
        var onErrorMessage = errorMessage
        val context = applicationContext()
        // When there is no active network, the offline tip replaces whatever message was passed
        // in.
        if (context != null && !CoreHttpUtil.isNetWorkActive(context)) {
            onErrorMessage = NETWORK_UNABLE
        }
        // isShowToast only suppresses the toast; with no context nothing is shown either way.
        if (context != null && isShowToast) {
            Toast.makeText(context, onErrorMessage ?: UNKNOW_ERROR_TIPS, Toast.LENGTH_LONG).show()
        }
    }

    protected fun applicationContext(): Context? {
        // The context from CoreHttpUtil is preferred; the lifecycle owner is cast to Context only
        // when that is null.
        return CoreHttpUtil.getContext() ?: if (lifecycleOwner != null) lifecycleOwner as Context else null
    }

    /**
     * 将无用请求参数移除掉
     * 无用请求参数 -> null/isEmpty
     */
    protected fun blockEmptyParams() {
        // Iterates over a copy so entries can be removed from params during the loop. Example:
        // {"a": "", "b": 0} keeps only b, since only null and empty strings are removed.
        params?.toMap()?.forEach { (key, value) ->
            val removeFlag = value == null || (value is String && value.isEmpty())
            if (removeFlag) {
                params.remove(key)
            }
        }
    }

    /**
     * Without an owner the stream only gets dispose logging, subscription on a new thread and
     * delivery on the main thread. A null observe yields null.
     */
    protected fun <T : Any?> observable(lifecycleOwner: LifecycleOwner?, observe: Observable<T>?): Observable<T>? {
        return if (lifecycleOwner == null) {
            observe
                    ?.doOnDispose({ CoreHttpLog.i("unSubscribe from ondestory") })
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
        } else {
            observe
                    ?.doOnDispose({ CoreHttpLog.i("unSubscribe from ondestory") })
                    ?.let { a_2.a(it, lifecycleOwner) }
                    ?.subscribeOn(Schedulers.newThread())
                    ?.observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * 按订阅者的泛型解析data；原始类型的订阅者读不到泛型，直接得到JsonElement
     */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> parseData(data: JsonElement?, subscriber: CoreHttpSubscriber<T>): T? {
        // Only the first generic interface of the subscriber's class is checked. When it carries a
        // type argument, Gson parses data into that type; otherwise the JsonElement is returned
        // through an unchecked cast.
        return if (subscriber.javaClass.genericInterfaces[0] is ParameterizedType) {
            Gson().fromJson(data, CoreHttpUtil.getClassType(subscriber))
        } else {
            data as T?
        }
    }

    /**
     * 请求未得到响应体：提示后onFailed，最后onFinal；HTTP错误保留其状态码
     */
    protected fun <T> dispatchError(e: Throwable, subscriber: CoreHttpSubscriber<T>) {
        // A timeout shows the fixed timeout tip, and other errors show the exception text, unless
        // showErrorToast swaps in the offline tip.
        showErrorToast(if (e is SocketTimeoutException) TIMEOUT_TIPS else e.toString())
        // An HttpException keeps its status, for example 404; every other error is reported as
        // ERROR_UNKNOW.
        subscriber.onFailed(CoreHttpThrowable(e.toString(), if (e is HttpException) e.code() else ErrorCode.ERROR_UNKNOW))
        subscriber.onFinal()
    }
}
