/*
 * Runs the login: it reads the credentials from the view, rejects an empty username or password
 * with a toast, and otherwise posts them with the device id to the login endpoint. The response
 * callbacks drive the view back. On success they save the session and the credentials and open the
 * store list; on an unexpected code or a failure they re-enable the login button. All view access
 * goes through getView(), both before the request and inside its callbacks.
 */
package com.brilalin.review.login;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brilalin.review.HostApplication;
import com.brilalin.review.R;
import com.brilalin.review.appframe.base.BasePresenter;
import com.brilalin.review.appframe.corehttp.entrance.CoreHttpManager;
import com.brilalin.review.appframe.corehttp.util.CoreHttpBaseModle;
import com.brilalin.review.appframe.corehttp.util.CoreHttpSubscriber;
import com.brilalin.review.appframe.corehttp.util.CoreHttpThrowable;
import com.brilalin.review.appframe.httpmiddware.DeviceUtil;
import com.brilalin.review.appframe.utils.PreferenceUtil;
import com.brilalin.review.appframe.utils.ToastUtil;
import com.brilalin.review.session.SessionManager;
import com.brilalin.review.session.UserInfo;
import com.brilalin.review.signing.ApiSigner;
import com.brilalin.review.store.StoreListActivity;

import java.util.HashMap;

public class LoginPresenter<T> extends BasePresenter<LoginView> {

    public void login() {
        // The username is checked before the password is read, so an empty username shows only its
        // own toast.
        final String username = getView().getUsername();
        if (TextUtils.isEmpty(username)) {
            ToastUtil.Companion.getInstance().showToast(R.string.toast_no_username);
            return;
        }
        final String password = getView().getPassword();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.Companion.getInstance().showToast(R.string.toast_no_password);
            return;
        }
        // Loading starts only after both checks pass, and each callback below hides it again.
        getView().showLoading();
        HashMap<String, Object> map = new HashMap<>();
        map.put("login_user", username);
        map.put("password", password);
        map.put("device", DeviceUtil.getDeviceId(HostApplication.getInstance()));
        // The subscriber receives the response body as UserInfo, together with the base model that
        // carries the token.
        CoreHttpManager.INSTANCE.postByMap(getView().getLifecycleOwner(), ApiSigner.loginUrl, map).subscribe(new CoreHttpSubscriber<UserInfo>() {
            @Override
            public void onSuccess(@Nullable UserInfo userInfo, @Nullable CoreHttpBaseModle baseModle) {
                getView().hideLoading();
                // The token comes from the base model rather than the body, so it is copied onto
                // userInfo only when both are present.
                if (userInfo != null && baseModle != null) {
                    userInfo.token = baseModle.getToken();
                }
                // Disables the button so a second login can't start while the store list opens.
                getView().setBtnLoginState(true);
                // userInfo can still be null here, and it is saved as received.
                SessionManager.getInstance().saveUserInfo(userInfo);
                PreferenceUtil.getInstance().putString("user_nickname", username);
                // These are the values LoginActivity.setDefaultPwd reads back to prefill the next
                // login.
                PreferenceUtil.getInstance().putString("PRE_PWD", password);
                openStoreList();
            }

            @Override
            public void onUnExpectCode(@Nullable UserInfo userInfo, @Nullable CoreHttpBaseModle baseModel) {
                getView().hideLoading();
                // Re-enables the button without showing a toast.
                getView().setBtnLoginState(false);
            }

            @Override
            public void onFailed(@Nullable CoreHttpThrowable e) {
                getView().hideLoading();
                getView().setBtnLoginState(false);
                ToastUtil.Companion.getInstance().showToast(R.string.network_error_retry_hint);
            }

            @Override
            public void onFinal() {
                // Hides loading here as well, as the outcome callbacks do.
                getView().hideLoading();
            }
        });
    }

    private void openStoreList() {
        StoreListActivity.Companion.newInstance(getView().getCtx());
    }
}
