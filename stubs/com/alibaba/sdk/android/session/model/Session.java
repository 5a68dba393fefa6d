// Stand-in for the Taobao sign-in SDK (com.alibaba.sdk): a sign-in session.
package com.alibaba.sdk.android.session.model;

public class Session {

    private final User user;

    public Session(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
