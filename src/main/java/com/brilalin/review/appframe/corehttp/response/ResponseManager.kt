package com.brilalin.review.appframe.corehttp.response

import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.widget.Toast
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager
import com.brilalin.review.appframe.corehttp.service.CoreHttpRequestService
import com.brilalin.review.appframe.corehttp.util.CoreHttpLog
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import com.trello.a.a.a.a.a_2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

open class ResponseManager(val lifecycleOwner: LifecycleOwner? = null, var url: String, hostUrl: String? = "", val params: MutableMap<String, Any>? = mutableMapOf()) {
    //是否弹Toast
    protected var isShowToast = true
    val UNKNOW_ERROR_TIPS = "发生未知错误，请您重新尝试"
    val TIMEOUT_TIPS = "网络请求超时，请检查您的网络状态后重试"
    val NETWORK_UNABLE = "当前网络不可用，请检查您的网络设置"

    init {
        // A null hostUrl is turned into the text "null" and prefixed to the URL.
        url = hostUrl + url
    }

    protected fun getService(): CoreHttpRequestService? = CoreHttpServiceManager.getRetrofit()?.create(CoreHttpRequestService::class.java)

    /**
     * 错误弹Toast
     */
    protected fun showErrorToast(errorMessage: String? = null) {
        var onErrorMessage = errorMessage
        val context = applicationContext()
        // With no active network, the message shown is always the offline tip, replacing any
        // server message.
        if (context != null && !CoreHttpUtil.isNetWorkActive(context)) {
            onErrorMessage = NETWORK_UNABLE
        }
        // The toast flag only mutes the toast; the network check above still runs.
        if (context != null && isShowToast) {
            Toast.makeText(context, onErrorMessage ?: UNKNOW_ERROR_TIPS, Toast.LENGTH_LONG).show()
        }
    }

    protected fun applicationContext(): Context? {
        // Falls back to casting the owner, which throws if the owner is not a Context.
        return CoreHttpUtil.context ?: if (lifecycleOwner != null) lifecycleOwner as Context else null
    }

    /**
     * 将无用请求参数移除掉
     * 无用请求参数 -> null/isEmpty
     */
    protected fun blockEmptyParams() {
        // Iterates over a copy so entries can be removed from params without a concurrent
        // modification error.
        params?.toMap()?.forEach { (key, value) ->
            val removeFlag = value == null || (value is String && value.isEmpty())
            if (removeFlag) {
                params.remove(key)
            }
        }
    }

    /**
     * Both branches log on dispose and move work off the main thread; the lifecycle branch also
     * binds the stream to the owner.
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
}
