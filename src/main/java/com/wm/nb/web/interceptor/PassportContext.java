/*
 * Mutable holder of the passport user id and openId for one request; both stay null until set, and
 * PassportInterceptor sets only userId.
 */
package com.wm.nb.web.interceptor;

/**
 * 当前请求的 passport 用户信息，存于请求属性 PassportConstant.PASSPORT_CONTEXT_KEY
 */
public class PassportContext {

    private String userId;

    private String openId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
