/*
 * Retrofit interface whose calls all take their address at call time through @Url. Query maps
 * become query parameters, @Body objects are serialized by the configured converter, and the
 * non-standard calls return raw JSON.
 */
package com.brilalin.review.appframe.corehttp.service

import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle
import com.google.gson.JsonElement
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface CoreHttpRequestService {

    @GET
    fun get(@Url url: String, @QueryMap params: MutableMap<String, Any>): Observable<CoreHttpBaseModle>

    /**
     * body 以json提交
     */
    @POST
    fun post(@Url url: String, @Body body: Any): Observable<CoreHttpBaseModle>

    @GET
    fun getNonStandard(@Url url: String): Observable<JsonElement>

    @POST
    fun postNonStandard(@Url url: String, @Body body: Any): Observable<JsonElement>

    /**
     * Returns a Call rather than an Observable, so the caller executes or enqueues it; the
     * RequestBody is sent unchanged.
     */
    @POST
    fun uploadSingleFile(@Url url: String, @QueryMap params: MutableMap<String, Any>?, @Body body: RequestBody): Call<CoreHttpBaseModle>
}
