/*
 * Turns any exception that escapes a Spring MVC handler into a response. AJAX requests, recognised
 * by an X-Requested-With header equal to XMLHttpRequest, get a JSON failure body written directly
 * to the output stream. Other requests go to the configurable errorPage view, with the exception
 * message under "msg".
 */
package com.wm.nb.web.handler;

import com.alibaba.fastjson.JSON;
import com.wm.nb.domain.common.JSONResult;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.ModelAndView;

public class ErpExceptionHandler implements HandlerExceptionResolver {

    private static final Logger LOGGER = LoggerFactory.getLogger(ErpExceptionHandler.class);

    /**
     * View name used for non-AJAX errors; it can be replaced through setErrorPage.
     */
    private String errorPage = "error/error-500";

    @Override
    public ModelAndView resolveException(HttpServletRequest request, HttpServletResponse response, Object obj, Exception ex) {
        String requestType = request.getHeader("X-Requested-With");
        LOGGER.info("requestType:" + requestType);
        if ("XMLHttpRequest".equals(requestType)) {
            String msg = JSON.toJSON(new JSONResult().failure("异常：" + ex.getMessage())).toString();
            response.setHeader("Content-type", "application/json;charset=UTF-8");
            try {
                response.getOutputStream().write(msg.getBytes("UTF-8"));
            } catch (Exception e) {
                LOGGER.error("输出异常信息到客户端失败", e);
            }
            // An empty ModelAndView tells Spring the exception is handled and no view should be
            // rendered, so the JSON already written is the whole response.
            return new ModelAndView();
        } else {
            ModelAndView mav = new ModelAndView(errorPage);
            mav.addObject("msg", ex.getMessage());
            LOGGER.error("统一拦截异常", ex);
            return mav;
        }

    }

    public String getErrorPage() {
        return errorPage;
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

}
