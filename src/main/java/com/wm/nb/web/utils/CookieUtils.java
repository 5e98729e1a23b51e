/*
 * Reads and writes cookies whose values are URL-encoded as UTF-8, so any text round-trips through
 * setCookie and getCookieValue. Removing a cookie means writing it again, empty, with maxAge 0.
 */
package com.wm.nb.web.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

/**
 * cookie 工具类，值以 UTF-8 URL 编码存取（cookie 值不能含中文等字符）
 * 
 */
public class CookieUtils {

    /**
     * 读取 cookie 的值，没有时返回 null
     */
    public static String getCookieValue(HttpServletRequest request, String name) throws UnsupportedEncodingException {
        // getCookies returns null, not an empty array, when the request carries no cookies.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Names compare case-sensitively, and the first match wins when a name repeats.
                if (cookie.getName().equals(name)) {
                    // Decoding also turns + into a space, and a malformed % escape throws
                    // IllegalArgumentException.
                    return URLDecoder.decode(cookie.getValue(), "UTF-8");
                }
            }
        }
        return null;
    }

    /**
     * 写入 cookie
     * @param maxAge 有效期（秒）
     */
    public static void setCookie(HttpServletResponse response, String name, String value, String path, String domain, int maxAge) throws UnsupportedEncodingException {
        // A null value is written as empty; 张三 is stored as %E5%BC%A0%E4%B8%89, as WebappTest
        // checks.
        Cookie cookie = new Cookie(name, URLEncoder.encode(StringUtils.defaultString(value), "UTF-8"));
        cookie.setPath(path);
        cookie.setDomain(domain);
        // 0 tells the browser to delete the cookie, and a negative value keeps it only until the
        // browser closes.
        cookie.setMaxAge(maxAge);
        response.addCookie(cookie);
    }

    /**
     * 删除该域名下的 cookie
     */
    public static void removeCookie(HttpServletResponse response, String name, String domain) throws UnsupportedEncodingException {
        // Path / and this domain must match those used when the cookie was set, or the browser
        // keeps the old cookie.
        setCookie(response, name, "", "/", domain, 0);
    }
}
