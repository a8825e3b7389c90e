/*
 * Uploads each file in the list as its own request and reports every result to one subscriber.
 * Each file is read fully on the io scheduler into an octet-stream body. A blocking Retrofit call
 * then sends it on a new thread to the inherited url with the inherited params. Each Response is
 * handed to the subscriber on the main thread, where onNext sorts it into an HTTP failure, a
 * missing body, an error code or a success. Empty params are removed first because the same map is
 * sent with every file.
 */
package com.brilalin.review.appframe.corehttp.response

import android.arch.lifecycle.LifecycleOwner
import com.brilalin.review.appframe.corehttp.config.ErrorCode
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager
import com.brilalin.review.appframe.corehttp.service.CoreHttpRequestService
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle
import com.brilalin.review.appframe.corehttp.util.CoreHttpLog
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import com.google.gson.Gson
import com.trello.a.a.a.a.a_2
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileInputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import retrofit2.Response

class CoreUploadResponseManager(val life: LifecycleOwner? = null, val subUrl: String, val files: List<File>? = null, val subParams: MutableMap<String, Any>? = mutableMapOf()) : ResponseManager(life, subUrl, "", subParams) {
    /**
     * Emits one Response per file, so onSuccess or onFailed can run several times, once for each
     * file, in list order.
     */
    fun <T> uploadSubscirbe(subscribeListener: CoreHttpSubscriber<T>) {
        blockEmptyParams()
        // Each file is read whole into memory before upload, so a large file is held as a byte
        // array.
        val uploads = Observable.fromIterable(files)
                .map { file ->
                    val inputStream = FileInputStream(file)
                    // read the whole file and release the stream
                    val data = inputStream.use { it.readBytes() }
                    RequestBody.create(MediaType.parse("application/octet-stream"), data)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.newThread())
                .map {
                    CoreHttpLog.i("begin to upload")
                    // A null Retrofit instance gives a null response here, which fails the map,
                    // so the stream ends in onError.
                    CoreHttpServiceManager.retrofit?.create(CoreHttpRequestService::class.java)
                            ?.uploadSingleFile(url, params, it)?.execute()!!
                }
        lifecycleOwner?.let { a_2.a(uploads, it) }
        // Results are delivered on the main thread, so the subscriber and the toasts run on the UI
        // thread.
        uploads
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Response<CoreHttpBaseModle>> {
                    // onFinal runs only when every file has completed; a stream that ends in
                    // onError calls onFailed but not onFinal.
                    override fun onComplete() {
                        subscribeListener.onFinal()
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: Response<CoreHttpBaseModle>) {
                        // isSuccessful covers HTTP 2xx only; any other status goes to the else
                        // branch.
                        if (t.isSuccessful) {
                            val response = t.body()
                            // A missing errorConfig marks every body as an error. A null body code
                            // is checked as ERROR_UNKNOW, so with errorConfig set a body without a
                            // code is judged by that fallback.
                            val isError = CoreHttpServiceManager.errorConfig?.isError(response?.code?: ErrorCode.ERROR_UNKNOW) ?: true
                            when {
                                response == null -> {
                                    subscribeListener.onFailed(CoreHttpThrowable("response object is null", ErrorCode.ERROR_UNKNOW))
                                    showErrorToast()
                                }
                                isError -> {
                                    showErrorToast(response.message)
                                    // The failure always carries ERROR_UNKNOW, not the server's
                                    // code.
                                    subscribeListener.onFailed(CoreHttpThrowable(response.message?: UNKNOW_ERROR_TIPS, ErrorCode.ERROR_UNKNOW))
                                }
                                else -> {
                                    // A success code with a null data field passes null to onSuccess.
                                    subscribeListener.onSuccess(Gson().fromJson(response.data,
                                            CoreHttpUtil.getClassType(subscribeListener)), response)
                                }
                            }
                        } else {
                            showErrorToast(t.message())
                            // Keeps the HTTP status, for example 500, as the failure code.
                            subscribeListener.onFailed(CoreHttpThrowable(t.message() ?: "", t.code()))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Reached by any exception in the chain, including a file read failure or
                        // a null Retrofit instance.
                        showErrorToast(e.toString())
                        subscribeListener.onFailed(CoreHttpThrowable(e.toString(), ErrorCode.ERROR_UNKNOW))
                    }
                })
    }

    /**
     * Clears the flag only on this instance and returns it for chaining; call it before
     * uploadSubscirbe so failures are not toasted.
     */
    fun disableToast(): CoreUploadResponseManager {
        isShowToast = false
        return this
    }
}
