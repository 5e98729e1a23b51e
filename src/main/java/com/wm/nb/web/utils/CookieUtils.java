package com.wm.nb.web.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * cookie 工具类
 * 
 */
public class CookieUtils {

    /**
     * 读取 cookie 的值，没有时返回 null
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    /**
     * 写入 cookie
     * @param maxAge 有效期（秒）
     */
    public static void setCookie(HttpServletResponse response, String name, String value, String path, String domain, int maxAge) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath(path);
        cookie.setDomain(domain);
        cookie.setMaxAge(maxAge);
        response.addCookie(cookie);
    }

    /**
     * 删除该域名下的 cookie
     */
    public static void removeCookie(HttpServletResponse response, String name, String domain) {
        setCookie(response, name, "", "/", domain, 0);
    }
}
