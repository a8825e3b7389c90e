/*
 * Builds one shared Retrofit instance on an OkHttp client, using config objects and maps that must
 * be set before initialized() runs. Each request passes through commonParamsInterceptor, then
 * headerInterceptor, then the entries of interceptors in list order. The first adds common query
 * parameters, a timestamp and a signature. The second sets Content-Type, User-Agent and extra
 * headers. The interceptors read the configs and dynamic maps on every request, but timeouts and
 * the interceptor list are fixed when the client is built.
 */
package com.brilalin.review.appframe.corehttp.core

import com.brilalin.review.appframe.corehttp.config.CoreHttpBaseConfig
import com.brilalin.review.appframe.corehttp.config.CoreHttpRequestConfig
import com.brilalin.review.appframe.corehttp.config.CoreHttpResponseErrorConfig
import com.brilalin.review.appframe.corehttp.util.CoreHttpLog
import com.brilalin.review.appframe.corehttp.util.CoreHttpUtil
import com.brilalin.review.appframe.corehttp.util.TimeSyncUtil
import com.brilalin.review.appframe.corehttp.util.TrustCertificateUtil
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

object CoreHttpServiceManager {

    private const val DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8"

    /**
     * Stays null until initialized() succeeds; calling initialized() again replaces it with a
     * newly built client.
     */
    var retrofit: Retrofit? = null
    var baseConfig: CoreHttpBaseConfig? = null
    var requestConfig: CoreHttpRequestConfig? = null
    var errorConfig: CoreHttpResponseErrorConfig? = null

    private var DEFAULT_TIMEOUT = 10L
    /**
     * Read only while building the client, so entries added after initialized() apply only after
     * it runs again.
     */
    var interceptors: MutableList<Interceptor> = ArrayList()
    /**
     * When non-empty, this replaces requestConfig's customerHeaders entirely rather than merging
     * with them; dynamicCommonnParams does the same for commonParams.
     */
    var dynamicHeaders: MutableMap<String, String> = LinkedHashMap()
    var dynamicCommonnParams: MutableMap<String, String> = LinkedHashMap()

    private val commonParamsInterceptor = Interceptor {
        it?.request()?.run {
            val modifiedUrl = url()?.newBuilder()
            // A copy for this request alone: the timestamp put below stays out of the configured maps
            val finalCommonParams = (if (dynamicCommonnParams.isNotEmpty()) dynamicCommonnParams
                    else requestConfig?.commonParams)?.toMutableMap()
            // addQueryParameter appends, so a name already in the URL ends up with two values.
            finalCommonParams?.forEach { (key, value) ->
                modifiedUrl?.addQueryParameter(key, value)
            }
            // The timestamp is added to both the URL and the map, so the signature covers it.
            val timestamp = TimeSyncUtil.getDefault().getTimeStamp().toString()
            modifiedUrl?.addQueryParameter("timestamp",timestamp)
            finalCommonParams?.put("timestamp",timestamp)
            // Receives the unmodified request, whose URL lacks the common parameters; those reach
            // the signature through finalCommonParams instead.
            handleSignParams(this,modifiedUrl,finalCommonParams)
            modifiedUrl?.build()?.run {
                it.proceed(it.request().newBuilder().url(this).build())
            }
        }
    }

    /**
     * header() replaces any existing value, while addHeader below appends, so a dynamic
     * Content-Type would become a second value.
     */
    private val headerInterceptor: Interceptor = Interceptor {
        val request = it?.request()?.newBuilder()?.header("Content-Type", baseConfig?.getContentType()
            ?: DEFAULT_CONTENT_TYPE)
            ?.header("User-Agent", requestConfig?.userAgent?:"")

        if (dynamicHeaders.isNotEmpty()){
            dynamicHeaders.forEach {
                request?.addHeader(it.key,it.value)
            }
        }else{
            requestConfig?.customerHeaders?.forEach {
                request?.addHeader(it.key,it.value)
            }
        }
        return@Interceptor request?.build()?.let { newRequest -> it?.proceed(newRequest) }
    }

    fun initialized(){
        // Logging stays on when baseConfig is null or returns no preference.
        CoreHttpLog.setPrint(baseConfig?.enableLog() ?: true)

        val builder = Retrofit.Builder()
        // Throws here when baseConfig or its base URL is null, so retrofit stays unset.
        builder.baseUrl(baseConfig?.getBaseUrl() ?: throw NullPointerException("baseUrl cannot be null"))
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        builder.addConverterFactory(GsonConverterFactory.create())
        builder.client(initOkHttpClient())
        retrofit = builder.build()
    }

    private fun initOkHttpClient(): OkHttpClient {
        // When trustCertificate() is true, the client from TrustCertificateUtil is the starting
        // point and the settings below are layered on top.
        val builder = if (baseConfig?.trustCertificate() == true) {
            TrustCertificateUtil().getTrustAllClient().newBuilder()
        } else {
            OkHttpClient.Builder()
        }

        // Each timeout falls back to 10 seconds on its own when baseConfig is null.
        builder.readTimeout(baseConfig?.getReadTimeoutBySeconds() ?: DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.connectTimeout(baseConfig?.getTimeoutBySeconds() ?: DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.writeTimeout(baseConfig?.getWirteTimeoutBySeconds() ?: DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        builder.addInterceptor(commonParamsInterceptor)
        builder.addInterceptor(headerInterceptor)
        interceptors.forEach {
            builder.addInterceptor(it)
        }
        return builder.build()
    }

    // Signs the sorted common and query parameters (plus any request body) and appends the signature as a query parameter
    private fun handleSignParams(
        request: Request,
        httpBuilder: HttpUrl.Builder?,
        finalCommonParams: MutableMap<String, String>?
    ) {
        // Uses a copy so URL values merged below do not alter the interceptor's map.
        val allParams = finalCommonParams?.toMutableMap() ?: LinkedHashMap()
        val queryNames = request.url().queryParameterNames()
        // URL values override common ones, and empty values are skipped. For example, common {a=1}
        // and URL ?a=2&b= give {a=2}.
        queryNames.forEach {
            val value = request.url().queryParameter(it)
            if (!value.isNullOrEmpty()) {
                allParams[it] = value
            }
        }
        val jointParams: StringBuilder = CoreHttpUtil.sortParams(allParams)
        if (request.body() != null && request.body() is RequestBody) {
            CoreHttpLog.i("the current request send by Post")
            val buffer = Buffer()
            val contentType = request.body()?.contentType()
            // Uses the content type's charset, or the platform default if it names none; uses
            // UTF-8 only when there is no content type at all.
            val charset = contentType?.charset(Charset.defaultCharset()) ?: Charset.forName("UTF-8")
            request.body()?.writeTo(buffer)
            val postBody = buffer.readString(charset)
            CoreHttpLog.i("Post by " + request.url() + "\nrequestBody = " + postBody)
            // The raw body text is appended after the sorted parameter string, so a body change
            // also changes the signature.
            jointParams.append(postBody)
        } else {
            CoreHttpLog.i("Get by " + request.url())
        }
        // A null result from getSign, or a missing URL builder, means no signature parameter is
        // added.
        val authParamsPair: Pair<String, String>? = requestConfig?.getSign(jointParams.toString())
        if (authParamsPair != null && httpBuilder != null) {
            httpBuilder.addQueryParameter(authParamsPair.first,authParamsPair.second)
        }
    }
}
