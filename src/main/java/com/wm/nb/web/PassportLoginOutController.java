/*
 * Logs the user out locally and hands off to the passport logout page. It removes the ticket
 * cookie on a fixed domain, then redirects to the logout URL, passing along where to return, or a
 * default address when none is given.
 */
package com.wm.nb.web;

import com.wm.nb.domain.enums.CookieEnum;
import com.wm.nb.web.utils.CookieUtils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 服务中心登出处理 <br>
 * 清除本域名下的 passport 的 cookie
 * 
 */
@Controller
public class PassportLoginOutController {
	private static final Logger LOGGER = LoggerFactory.getLogger(PassportLoginOutController.class);
	/** 服务中心登出URL */
	private String loginOutUrl = "http://passport.retail.example/loginOut";

	/** 未指定 returnUrl 时跳转 */
	private String defaultUrl = "http://m.retail.example";

	/**
	 * The cookie domain used for removal is fixed here and has no setter, unlike loginOutUrl.
	 */
	private String domain = ".mall.example";
	
	@RequestMapping(value = "/passportLoginOut", method = RequestMethod.GET)
	public String loginOutUrl(HttpServletRequest request, HttpServletResponse response, String returnUrl) throws IOException {
		LOGGER.info("退出登录," + request.getAttribute("passport_context"));
		// Only the ticket cookie is removed, so the nickname cookie set at login stays.
		CookieUtils.removeCookie(response, CookieEnum.ticketValue.getKey(), domain);
		// A null, empty or whitespace-only returnUrl falls back to defaultUrl.
		if (StringUtils.isBlank(returnUrl)) {
			returnUrl = defaultUrl;
		}
		// Encoding keeps returnUrl's own query characters from mixing with the outer URL, so
		// "a/b?x=1" is sent as "a%2Fb%3Fx%3D1".
		response.sendRedirect(loginOutUrl + "?returnUrl=" + URLEncoder.encode(returnUrl, "UTF-8"));
		return null;
	}

	public void setLoginOutUrl(String loginOutUrl) {
		this.loginOutUrl = loginOutUrl;
	}
}
