/*
 * Checks a request signature before any handler runs: preHandle recomputes the expected sign from
 * the request and the configured secret, and lets the call through only on an exact match.
 */
package com.wm.nb.web.interceptor.soa;

import com.alibaba.fastjson.JSON;
import com.wm.nb.common.tools.ServiceSignUtils;
import com.wm.nb.domain.common.HttpResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

public class ServiceAuthInterceptor implements HandlerInterceptor {
    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceAuthInterceptor.class);

    /**
     * Set through setServiceSecret; while it is blank, every request fails the first assertion.
     */
    private String serviceSecret;

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView)
            throws Exception {
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Each Assert throws IllegalArgumentException, so these failures and runtime errors from
        // createSign all reach the one catch below.
        try {
            String serviceSign = request.getParameter("serviceSign");
            // The secret is checked before the sign, so a missing secret is reported even when no
            // sign was sent.
            Assert.hasText(serviceSecret, "serviceSecret is blank");
            Assert.hasText(serviceSign, "serviceSign is blank");
            String sign = ServiceSignUtils.createSign(request, serviceSecret);
            // serviceSign cannot be null here, because hasText above rejects null and blank
            // values.
            Assert.isTrue(serviceSign.equals(sign), "service sign is not correct");
            return true;
        } catch (RuntimeException re) {
            LOGGER.error("接口调用鉴权失败", re);
            HttpResult result = HttpResult.failure("method invoke failure. " + re.getMessage());
            String msg = JSON.toJSON(result).toString();
            response.setHeader("Content-type", "application/json;charset=UTF-8");
            response.getWriter().write(msg);
            // Returning false stops Spring from calling the handler, so the JSON failure written
            // above is the whole reply.
            return false;
        }
    }

    public String getServiceSecret() {
        return serviceSecret;
    }

    public void setServiceSecret(String serviceSecret) {
        this.serviceSecret = serviceSecret;
    }

}
