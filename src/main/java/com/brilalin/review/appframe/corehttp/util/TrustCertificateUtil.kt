/*
 * Builds an OkHttpClient for TLS. Its trust manager accepts any client or server chain, since both
 * check methods return without throwing, and its hostname verifier returns true for every host.
 */
package com.brilalin.review.appframe.corehttp.util

import okhttp3.OkHttpClient
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/**
 * 信任全部证书的客户端，CoreHttpBaseConfig.trustCertificate() 为true时使用
 */
class TrustCertificateUtil {

    fun getTrustAllClient(): OkHttpClient {
        val trustManager = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}

            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}

            override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
        }
        val sslContext = SSLContext.getInstance("TLS")
        // Null key managers mean no client certificate is offered; each call builds a new context
        // and client.
        sslContext.init(null, arrayOf(trustManager), SecureRandom())
        return OkHttpClient.Builder()
                .sslSocketFactory(sslContext.socketFactory, trustManager)
                .hostnameVerifier { _, _ -> true }
                .build()
    }
}
