/*
 * Holds two HTTP constants: a certificate-trust flag and the default base host address.
 */
package com.brilalin.review.appframe.httpmiddware;

/**
 * Http配置信息
 */
public class HttpConfig {
    public static final boolean TRUST_CERTIFICATE = true;
    public static final String DEFAULT_HOST = "http://service.example/index/";
}
