/*
 * A lazily created single instance that stores the user record under one preference key. Saving
 * replaces the record, and each getter reads it from PreferenceUtil again instead of caching it.
 * When that read yields null, every getter returns null.
 */
package com.brilalin.review.session;

import com.brilalin.review.appframe.utils.PreferenceUtil;

/**
 * 登录会话，保存在 PreferenceUtil 中，应用重启后仍有效
 */
public class SessionManager {

    private static final String KEY_USER_INFO = "session_user_info";
    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SessionManager() {
    }

    public void saveUserInfo(UserInfo userInfo) {
        PreferenceUtil.getInstance().putObject(KEY_USER_INFO, userInfo);
    }

    private UserInfo getUserInfo() {
        // The returned Object is cast to UserInfo, the same class passed for the lookup.
        return (UserInfo) PreferenceUtil.getInstance().getObjectValue(KEY_USER_INFO, UserInfo.class);
    }

    public String getLoginUser() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.login_user;
    }

    public String getAccessToken() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.token;
    }

    public String getUserId() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.id;
    }
}
