/*
 * Application entry that, once the base class has stored the instance, registers base, request and
 * error settings with CoreHttpServiceManager and then calls initialized(). The base settings
 * return HttpConfig's host and certificate flag with a 15 second timeout. The request settings
 * call RequestCommonParams and UserAgentUtil again each time they are asked.
 */
package com.brilalin.review;

import com.brilalin.review.appframe.BaseApplication;
import com.brilalin.review.appframe.corehttp.config.CoreHttpBaseConfig;
import com.brilalin.review.appframe.corehttp.config.CoreHttpRequestConfig;
import com.brilalin.review.appframe.corehttp.config.CoreHttpResponseErrorConfig;
import com.brilalin.review.appframe.corehttp.core.CoreHttpServiceManager;
import com.brilalin.review.appframe.httpmiddware.HttpConfig;
import com.brilalin.review.appframe.httpmiddware.RequestCommonParams;
import com.brilalin.review.appframe.httpmiddware.UserAgentUtil;

import java.util.Map;

/**
 * 应用入口：配置网络框架
 */
public class HostApplication extends BaseApplication {

    /**
     * Casts the instance stored by BaseApplication; it is null before onCreate, and the cast fails
     * if the running application is another BaseApplication subclass.
     */
    public static HostApplication getInstance() {
        return (HostApplication) BaseApplication.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initHttp();
    }

    private void initHttp() {
        CoreHttpServiceManager.INSTANCE.setBaseConfig(new CoreHttpBaseConfig() {
            @Override
            public String getBaseUrl() {
                return HttpConfig.DEFAULT_HOST;
            }

            @Override
            public long getTimeoutBySeconds() {
                return 15;
            }

            @Override
            public boolean trustCertificate() {
                return HttpConfig.TRUST_CERTIFICATE;
            }
        });
        CoreHttpServiceManager.INSTANCE.setRequestConfig(new CoreHttpRequestConfig() {
            @Override
            public Map<String, String> getCommonParams() {
                return RequestCommonParams.getCommonParameters();
            }

            @Override
            public String getUserAgent() {
                return UserAgentUtil.generateUserAgent();
            }
        });
        // This empty subclass keeps every default of CoreHttpResponseErrorConfig, but because it
        // is non-null, the response manager's treat-everything-as-error fallback no longer applies
        // and its isError decides.
        CoreHttpServiceManager.INSTANCE.setErrorConfig(new CoreHttpResponseErrorConfig() {
        });
        CoreHttpServiceManager.INSTANCE.initialized();
    }
}
