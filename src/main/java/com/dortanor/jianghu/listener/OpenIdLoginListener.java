package com.dortanor.jianghu.listener;

import com.dortanor.jianghu.entity.User;

/**
 * Result of a third-party (QQ, Taobao) login.
 */
public interface OpenIdLoginListener {

    /** The openid is not registered yet; user carries the third-party profile. */
    void register(User user);

    /** The openid is registered; data is the server's user record (a HashMap<String, String>). */
    void login(Object data);
}
