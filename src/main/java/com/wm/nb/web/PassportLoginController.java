/*
 * Lets the passport service set this site's login cookies. A GET whose Referer starts with the
 * configured passport URL receives the ticket and nickname cookies for the requested domain. Any
 * other request gets 403 and no cookies.
 */
package com.wm.nb.web;

import com.wm.nb.domain.enums.CookieEnum;
import com.wm.nb.web.interceptor.PassportConstant;
import com.wm.nb.web.utils.CookieUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 服务中心基于 cookie 票据模式登录逻辑处理
 * 
 */
@Controller
public class PassportLoginController {
	private static final Logger LOGGER = LoggerFactory.getLogger(PassportLoginController.class);

	/** 服务中心地址，只有来自它页面的请求（Referer）才能设置登录cookie */
	@Value("${passport.url}")
	private String passportUrl;

	/**
	 * token, nikename and domain are bound from request parameters of the same names, and the
	 * empty string return is written as the response body.
	 */
	@ResponseBody
	@RequestMapping(value = "/passportLogin", method = RequestMethod.GET)
	public String login(HttpServletRequest request, HttpServletResponse response, String token, String nikename, String domain) throws IOException {
		// StringUtils.startsWith is null-safe, so a request with no Referer header compares false
		// and is refused.
		if (!StringUtils.startsWith(request.getHeader("Referer"), passportUrl)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			// Returning null after sendError leaves the error response as the answer, with no
			// cookies set.
			return null;
		}
		LOGGER.info("设置登录cookie,domain:" + domain + ",nikename:" + nikename);
		// cookie 有效期一年（秒）
		CookieUtils.setCookie(response, CookieEnum.ticketValue.getKey(), token, "/", domain, PassportConstant.LOGIN_EXPIRES_TIME);
		// The nickname cookie uses its own lifetime constant, so it can expire apart from the
		// ticket.
		CookieUtils.setCookie(response, CookieEnum.nickname.getKey(), nikename, "/", domain, PassportConstant.NICKNAME_EXPIRES_TIME);
		return "";
	}
}
