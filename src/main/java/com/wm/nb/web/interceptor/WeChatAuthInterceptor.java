/*
 * Requires requests from the WeChat in-app browser to carry a decryptable WECHAT_TICKET cookie and
 * exposes the decrypted openId to later code. preHandle lets /passportLogin and non-WeChat user
 * agents through, then reads the cookie. A missing ticket, or one RSAUtils cannot decrypt with
 * token, stops the request. AJAX calls get a fixed JSON notLogin reply, and other calls are
 * redirected to WeChat's OAuth page, whose callback is wechatUrl carrying the current URL. On
 * success the openId is stored on the PassportContext request attribute.
 */
package com.wm.nb.web.interceptor;

import com.wm.nb.common.tools.RSAUtils;
import com.wm.nb.domain.enums.CookieEnum;
import com.wm.nb.web.utils.CookieUtils;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 1 判断微信浏览器 的Header 是否包含 MicroMessenger
 * 2 获取 cookie 中的 WECHAT_TICKET
 * 3 WECHAT_TICKET 不存在跳转到微信授权页面进行授权
 */
public class WeChatAuthInterceptor implements HandlerInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WeChatAuthInterceptor.class);
    /**
     * All four fields are set through setters. token is the key passed to
     * RSAUtils.decryptByPublicKey, and domain is the cookie domain used when a bad ticket is
     * removed.
     */
    private String appId;
    private String wechatUrl;
    private String domain;

    private String token;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object o) throws Exception {
        //双写cookie的URL不拦截
        String requestUrl = request.getRequestURI().replace(request.getContextPath(), "");
        // The context path is stripped so only the application-relative path is compared;
        // /passportLogin always passes, even for WeChat browsers without a ticket.
        if (requestUrl.equals("/passportLogin")) {
            LOGGER.info("不拦截双写cookieURL:" + requestUrl);
            return true;
        }

        //判断是否是微信浏览器 非微信浏览器直接返回
        if (!isWeChatBrowser(request)) {
            LOGGER.info("非微信浏览器");
            return true;
        }

        // The full current URL is computed before any redirect, so WeChat can bring the user back
        // to the same page with its query string.
        String url = getRedirectUrl(request);

        //判断是否存在微信cookie
        String ticketValueSecret = CookieUtils.getCookieValue(request, CookieEnum.WECHAT_TICKET.getKey());

        if (StringUtils.isBlank(ticketValueSecret)) {//wechatTicket 为空跳转到微信授权吧

            LOGGER.info("Cookie 为空，用户未绑定微信.");

            if (isAjaxRequest(request)) {
                ajaxResponse(response);
                return false;
            }

            //跳转到微信授权
            response.sendRedirect(getWeChatAuthUrl(url));
            return false;
        }

        //wechatTicket 不为空
        String openId = RSAUtils.decryptByPublicKey(ticketValueSecret, token);

        if (StringUtils.isBlank(openId)) {
            LOGGER.warn("解密微信加密串失败");
            // The undecryptable cookie is cleared before re-authorising, so the next request does
            // not hit the same failure.
            CookieUtils.removeCookie(response, CookieEnum.WECHAT_TICKET.getKey(), domain);

            if (isAjaxRequest(request)) {
                ajaxResponse(response);
                return false;
            }

            //跳转到微信授权
            response.sendRedirect(getWeChatAuthUrl(url));
            return false;
        }

        //将解密得到的openId存入PassportContext
        PassportContext context = (PassportContext) request.getAttribute(PassportConstant.PASSPORT_CONTEXT_KEY);
        context.setOpenId(openId);

        LOGGER.info("set openId:" + openId + "userId:" + context.getUserId());

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {
    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {
    }

    /**
     * 获取请求的Url
     */
    private String getRedirectUrl(HttpServletRequest request) {
        // getRequestURL omits the query, so it is appended back; a URL with no query, or a blank
        // one, is returned unchanged.
        String url = request.getRequestURL().toString();
        String queryString = request.getQueryString();
        if (StringUtils.isNotBlank(queryString)) {
            return url + "?" + queryString;
        }
        return url;
    }

    /**
     * 是否是Ajax请求
     */
    private boolean isAjaxRequest(HttpServletRequest request) {
        String xRequestedWith = request.getHeader("X-Requested-With");
        if (xRequestedWith != null) {
            LOGGER.info("X-Requested-With:" + xRequestedWith + ",User-Agent:" + request.getHeader("User-Agent"));
            if (xRequestedWith.equalsIgnoreCase("XMLHttpRequest")) {
                return true;
            }
        }
        return false;
    }

    private void ajaxResponse(HttpServletResponse response) {

        // Writes a fixed body with message notLogin and code 9000, then closes the writer.
        // Failures are only logged, so preHandle still returns false.
        PrintWriter out = null;
        try {
            out = response.getWriter();
            out.write("{\"message\":\"notLogin\",\"code\":\"9000\"}");
        } catch (Exception e) {
            LOGGER.error("--ajaxResponse error--", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LOGGER.error("--ajaxResponse close writer error--", e);
                }
            }
        }
    }

    /**
     * 判断是否是微信浏览器
     */
    private boolean isWeChatBrowser(HttpServletRequest request) {
        //微信浏览器Headers 的 User-Agent 包含 MicroMessenger 关键字
        String userAgent = request.getHeader("User-Agent");
        LOGGER.info("User-Agent:" + userAgent);
        // containsIgnoreCase returns false for a missing User-Agent, so such requests are treated
        // as non-WeChat and pass.
        if (StringUtils.containsIgnoreCase(userAgent, "MicroMessenger")) {
            return true;//微信浏览器
        }
        return false;
    }

    /**
     * 拼接微信网页授权地址，授权后回到redirectUrl
     */
    private String getWeChatAuthUrl(String redirectUrl) throws UnsupportedEncodingException {
        StringBuilder weChatAuthUrl = new StringBuilder();
        // The whole callback (wechatUrl, then ?url=, then the page URL) is encoded as one value.
        // With page P?x=1, redirect_uri decodes to wechatUrl?url=P?x=1, keeping the page's own
        // query inside the url parameter.
        weChatAuthUrl.append("https://open.weixin.qq.com/connect/oauth2/authorize?appid=" + appId);
        weChatAuthUrl.append("&redirect_uri=");
        weChatAuthUrl.append(URLEncoder.encode(wechatUrl + "?url=" + redirectUrl, "utf-8"));
        weChatAuthUrl.append("&response_type=code&scope=snsapi_base&state=2&connect_redirect=1#wechat_redirect");
        return weChatAuthUrl.toString();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setWechatUrl(String wechatUrl) {
        this.wechatUrl = wechatUrl;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
