/*
 * Contract for the splash screen: BaseView plus a way out to login.
 */
package com.brilalin.review.splash;

import com.brilalin.review.appframe.base.BaseView;

public interface SplashView extends BaseView {
    void jumpToLogin();
}
