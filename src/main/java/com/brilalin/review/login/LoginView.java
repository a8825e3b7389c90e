/*
 * Contract through which the login presenter reads the typed credentials and switches the login
 * button.
 */
package com.brilalin.review.login;

import com.brilalin.review.appframe.base.BaseView;

public interface LoginView extends BaseView {

    void setBtnLoginState(boolean loginSucceeded);

    String getUsername();

    String getPassword();
}
