/*
 * Shared constants for the passport and WeChat interceptors; WeChatAuthInterceptor reads the
 * PassportContext request attribute stored under PASSPORT_CONTEXT_KEY. Both cookie expiry values
 * equal 365*24*60*60 = 31,536,000 seconds.
 */
package com.wm.nb.web.interceptor;

/**
 * 常量池
 */
public class PassportConstant {

    /**
     * ticket每个值之间的分割符
     */
    public static final String TICKET_SEPARATOR = "##";

    /**
     * 设置用户cookies登录过期时间 一年过期
     */
    public static final int LOGIN_EXPIRES_TIME = 365 * 24 * 60 * 60;

    /**
     * 一年过期（秒）
     */
    public static final int NICKNAME_EXPIRES_TIME = 365 * 24 * 60 * 60;

    /* 更新ticket时间 */
    public static final long UPDATE_TICKET_TIME = 600000;

    /**
     * 免登录时间
     */
    public static final long LOGIN_EXPIRES_TIME_SERVER = 1471228928;

    /**
     * 从ServletRequest、　spring上下文容器中存取PassportContext的键值
     */
    public static final String PASSPORT_CONTEXT_KEY = "passport_context";

    /**
     * Key name for the sid value.
     */
    public static final String PASSPORT_SID_KEY = "sid";

}
