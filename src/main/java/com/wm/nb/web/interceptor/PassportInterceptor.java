/*
 * Runs before each handler, decrypting the ticket cookie with the configured public key and
 * storing a PassportContext as a request attribute for later code.
 */
package com.wm.nb.web.interceptor;

import com.wm.nb.common.tools.RSAUtils;
import com.wm.nb.domain.enums.CookieEnum;
import com.wm.nb.web.utils.CookieUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 解密 passport 的 ticket cookie，将用户Id存入请求的 PassportContext
 */
public class PassportInterceptor implements HandlerInterceptor {

    /**
     * Base64 X.509 public key passed to RSAUtils; it must be set through setToken before requests
     * arrive, or every decryption fails and userId stays null.
     */
    private String token;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        PassportContext context = new PassportContext();
        String ticketValueSecret = CookieUtils.getCookieValue(request, CookieEnum.ticketValue.getKey());
        if (StringUtils.isNotBlank(ticketValueSecret)) {
            // A bad or foreign ticket gives null from RSAUtils rather than an exception, so the
            // request goes on without a user.
            String ticket = RSAUtils.decryptByPublicKey(ticketValueSecret, token);
            if (StringUtils.isNotBlank(ticket)) {
                // The user id is the ticket text before the separator, and the whole ticket when
                // there is no separator; WebappTest turns u-88##nick##... into u-88.
                context.setUserId(StringUtils.substringBefore(ticket, PassportConstant.TICKET_SEPARATOR));
            }
        }
        // The attribute is set even when empty and true is always returned, so this interceptor
        // never blocks a request and handlers must check userId for null.
        request.setAttribute(PassportConstant.PASSPORT_CONTEXT_KEY, context);
        return true;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
