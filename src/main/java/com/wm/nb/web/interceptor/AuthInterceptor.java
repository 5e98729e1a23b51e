/*
 * Checks every request against a remote permission service reached through AppClientService.
 * preHandle first looks for a WmPermission annotation on the target handler method; if it carries
 * a non-blank code, that code alone decides. Otherwise preHandle builds a server-name-plus-path
 * key and asks the service about that URL. Both checks send the user id from LoginContext, and any
 * non-success result is answered by sendErroMsg with either a JSON denial or a redirect to the
 * access-denied page.
 */
package com.wm.nb.web.interceptor;

import com.alibaba.fastjson.JSON;
import com.wm.nb.annotation.WmPermission;
import com.wm.nb.domain.client.AppParams;
import com.wm.nb.domain.common.HttpResult;
import com.wm.nb.domain.common.JSONResult;
import com.wm.nb.domain.enums.ErpResultEnum;
import com.wm.nb.service.AppClientService;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.UrlPathHelper;

/**
 * 权限校验拦截器
 */
public class AuthInterceptor implements HandlerInterceptor {

    private static final Logger LOGGER = LoggerFactory.getLogger(AuthInterceptor.class);
    /**
     * Method names passed to AppParams for the URL and code checks; the setters can replace the
     * defaults.
     */
    private String methodValidateUrl = "erp.auth.validate.url";
    private String methodValidateCode = "erp.auth.validate.code";
    private static final String URL_FAVICON = "/favicon.ico";
    @Resource
    private AppClientService appClientService;
    private String erpDomain;
    /**
     * When true, the annotation's testCode is checked instead of its code.
     */
    private boolean devMode = false;

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object obj, Exception e) throws Exception {
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object obj, ModelAndView mav) throws Exception {
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object obj) throws Exception {

        LoginContext lc = LoginContext.getLoginContext();
        LOGGER.info("user account: " + lc.getAccount());
        int userId = LoginContext.getLoginContext().getLoginId();
        // method 级别的校验
        if (obj instanceof HandlerMethod) {
            // 要调用的方法对象
            HandlerMethod method = (HandlerMethod) obj;
            // 获得方法上的注解
            WmPermission annotation = method.getMethodAnnotation(WmPermission.class);
            if (annotation != null) {
                //校验权限code
                String code = (devMode ? annotation.testCode() : annotation.code());
                // A blank code, or no annotation at all, falls through to the URL check below. A
                // non-blank code returns here either way, so the URL check is then skipped.
                if (StringUtils.isNotBlank(code)) {
                    LOGGER.info("code:" + code);
                    HttpResult codeResult = validateCode(code, userId);
                    // Only a result code equal to ErpResultEnum.SUCCESS counts as granted; any
                    // other code denies.
                    if (codeResult.getCode().equals(ErpResultEnum.SUCCESS.getCode())) {
                        LOGGER.debug("鉴权通过");
                        return true;
                    } else {
                        LOGGER.error("鉴权失败:" + codeResult.getResult());
                        sendErroMsg(request, response);
                        return false;
                    }
                }
            }
        }

        // The favicon shortcut below is reached only when no annotation code already decided, and
        // it returns before any remote call is made.
        UrlPathHelper uph = new UrlPathHelper();
        String serverName = request.getServerName();
        String path = uph.getLookupPathForRequest(request);
        // 忽略favicon.ico
        if (path.equals(URL_FAVICON)) {
            return true;
        }
        // The key has no scheme or port: server name h with path /order/list gives h/order/list.
        String url = serverName + path;
        LOGGER.info("look up:" + url);

        //校验权限url
        HttpResult httpResult = validateUrl(url, userId);
        if (httpResult.getCode().equals(ErpResultEnum.SUCCESS.getCode())) {
            LOGGER.debug("鉴权通过");
            return true;
        } else {
            LOGGER.error("鉴权失败:" + httpResult.getResult());
            sendErroMsg(request, response);
            return false;
        }

    }

    /**
     * Sends the url, with the user id as a decimal string under loginId; an IOException from the
     * client propagates out of preHandle.
     */
    private HttpResult validateUrl(String url, int userId) throws IOException {
        AppParams params = new AppParams(methodValidateUrl);
        params.put("url", url);
        params.put("loginId", userId + "");
        return appClientService.request(params);
    }

    private HttpResult validateCode(String code, int userId) throws IOException {
        AppParams params = new AppParams(methodValidateCode);
        params.put("code", code);
        params.put("loginId", userId + "");
        return appClientService.request(params);
    }


    /**
     * Builds the denial response. AJAX callers (header exactly XMLHttpRequest, case-sensitive) get
     * a JSON failure body, and everyone else gets a redirect. preHandle returns false afterwards,
     * so the handler never runs.
     */
    private void sendErroMsg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String requestType = request.getHeader("X-Requested-With");
        LOGGER.info("requestType:" + requestType);
        String msg = "";
        if ("XMLHttpRequest".equals(requestType)) {
            msg = JSON.toJSON(new JSONResult().failure("权限不足，拒绝访问")).toString();
            response.setHeader("Content-type", "application/json;charset=UTF-8");
            response.getOutputStream().write(msg.getBytes("UTF-8"));
        } else {
            // erpDomain must be set; otherwise the concatenated redirect target starts with the
            // text null.
            response.sendRedirect(erpDomain + "/error/accessDenied");
        }
    }

    public String getErpDomain() {
        return erpDomain;
    }

    public void setErpDomain(String erpDomain) {
        this.erpDomain = erpDomain;
    }

    public boolean isDevMode() {
        return devMode;
    }

    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }


    public void setMethodValidateUrl(String methodValidateUrl) {
        this.methodValidateUrl = methodValidateUrl;
    }


    public void setMethodValidateCode(String methodValidateCode) {
        this.methodValidateCode = methodValidateCode;
    }
}
