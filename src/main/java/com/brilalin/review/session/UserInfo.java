package com.brilalin.review.session;

import com.brilalin.review.appframe.corehttp.bean.KeepAttr;

/**
 * 登录用户信息
 */
public class UserInfo implements KeepAttr {
    /**
     * 用户id
     */
    public String id;
    /**
     * 登录账号
     */
    public String login_user;
    /**
     * 登录凭证，取自登录响应的token
     */
    public String token;
}
