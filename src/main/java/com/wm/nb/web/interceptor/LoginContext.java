/*
 * Reads the login of the current request from cookies into a new object on each call. It relies on
 * Spring's RequestContextHolder, so it only works on a thread that is serving a request.
 */
package com.wm.nb.web.interceptor;

import com.wm.nb.domain.enums.CookieEnum;
import com.wm.nb.web.utils.CookieUtils;

import java.io.UnsupportedEncodingException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前请求的 ERP 登录信息，取自 erp_account、erp_id 两个 cookie
 */
public class LoginContext {

    private String account;

    private int loginId;

    public static LoginContext getLoginContext() throws UnsupportedEncodingException {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, and the cast assumes a servlet request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        LoginContext context = new LoginContext();
        // account stays null when the cookie is absent.
        context.account = CookieUtils.getCookieValue(request, CookieEnum.account.getKey());
        // NumberUtils.toInt gives 0 for a missing or non-numeric cookie, so a bad erp_id reads as
        // login 0 rather than failing.
        context.loginId = NumberUtils.toInt(CookieUtils.getCookieValue(request, CookieEnum.id.getKey()));
        return context;
    }

    public String getAccount() {
        return account;
    }

    public int getLoginId() {
        return loginId;
    }
}
