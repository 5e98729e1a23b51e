/*
 * Boots the webapp's Spring MVC config from spring-mvc.xml in a mock servlet context and drives it
 * with MockMvc, using the gateway from ApiGatewayStub and a new RSA key pair. All shared state is
 * static and built once in start. The gateway URL and the public key reach the config through
 * system properties, so they must be set before the context is loaded and refreshed. The tests
 * cover access checks by URL and by permission code, WeChat binding, the passport ticket, the
 * service sign, passport login and logout, and how handler exceptions are rendered.
 */
package com.wm.nb.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.servlet.http.Cookie;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.support.GenericWebApplicationContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.wm.nb.annotation.WmPermission;
import com.wm.nb.common.tools.Md5Utils;
import com.wm.nb.exception.BusinessException;
import com.wm.nb.web.interceptor.AuthInterceptor;
import com.wm.nb.web.interceptor.PassportConstant;
import com.wm.nb.web.interceptor.PassportContext;

import stubs.ApiGatewayStub;

/** The webapp's interceptors, controllers and exception handler through its own Spring config, against the gateway stand-in. */
public class WebappTest {

	/**
	 * A user agent containing MicroMessenger takes the WeChat path, while the Chrome agent in
	 * weChatBinding does not.
	 */
	private static final String WECHAT = "Mozilla/5.0 (iPhone) MicroMessenger/8.0";

	private static HttpServer gateway;
	private static KeyPair keys;
	private static GenericWebApplicationContext context;
	private static MockMvc mvc;

	/** A handler of the test's own; the config's component scan of com.wm.nb.web finds it. */
	@Controller
	public static class TestController {

		/**
		 * At the gateway, login 12 is granted ifbuy_001 but refused ifbuy_002, so
		 * authByPermissionCode shows that code is checked normally and testCode in dev mode.
		 */
		@WmPermission(code = "ifbuy_001", testCode = "ifbuy_002")
		@ResponseBody
		@RequestMapping("/test/coded")
		public String coded() {
			return "coded";
		}

		@WmPermission(code = "ifbuy_001")
		@RequestMapping("/test/fail")
		public String fail() {
			// Lets exceptionsFromHandlers see how a BusinessException is rendered for ajax and
			// page requests.
			throw new BusinessException("库存不足");
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		gateway = ApiGatewayStub.start(0);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// 1024-bit keys keep setup quick; with the default PKCS#1 padding they encrypt at most 117
		// bytes, which is enough for the short tickets here.
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		String publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		// These must be set before loadBeanDefinitions and refresh below, because the config reads
		// them when the context is built.
		System.setProperty("gateway.url", "http://localhost:" + gateway.getAddress().getPort() + "/api");
		System.setProperty("wechat.publicKey", publicKey);
		// The WeChat and passport settings get the same public key, so the one private key in
		// ticket() can make tickets for either cookie.
		System.setProperty("passport.publicKey", publicKey);

		context = new GenericWebApplicationContext(new MockServletContext());
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:spring-mvc.xml");
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@AfterClass
	public static void stop() {
		// The context closes before the gateway it calls is stopped.
		context.close();
		gateway.stop(0);
	}

	/** A ticket made with the test's private key, as CookieUtils stores it (URL-encoded). */
	private static String ticket(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA");
		cipher.init(Cipher.ENCRYPT_MODE, keys.getPrivate());
		// Base64 can contain + and /, and URL encoding keeps them intact so that the URL decoding
		// in CookieUtils does not turn + into a space.
		return URLEncoder.encode(Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8))), "UTF-8");
	}

	private static MockHttpServletRequestBuilder asUser(String url, String loginId) {
		// Sets the erp_account and erp_id cookies that LoginContext reads; the id decides what the
		// gateway grants.
		return get(url).cookie(new Cookie("erp_account", "u" + loginId), new Cookie("erp_id", loginId));
	}

	private static JSONObject json(MockHttpServletRequestBuilder request) throws Exception {
		// Parses the response body as JSON, so it fails on a body that is not JSON.
		return JSON.parseObject(mvc.perform(request).andReturn().getResponse().getContentAsString());
	}

	private static PassportContext passportContext(MockHttpServletRequestBuilder request) throws Exception {
		// Asserts status 200, then returns the PassportContext that PassportInterceptor left on
		// the request.
		return (PassportContext) mvc.perform(request).andExpect(status().isOk()).andReturn().getRequest()
				.getAttribute(PassportConstant.PASSPORT_CONTEXT_KEY);
	}

	@Test
	public void authByUrl() throws Exception {
		// Login 12 may open /orders, which forwards to the view named default.
		mvc.perform(asUser("/orders", "12")).andExpect(status().isOk()).andExpect(forwardedUrl("default"));
		// Login 13 and a request with no cookies at all are both redirected to the access-denied
		// page.
		mvc.perform(asUser("/orders", "13")).andExpect(redirectedUrl("http://localhost:8080/error/accessDenied"));
		mvc.perform(get("/orders")).andExpect(redirectedUrl("http://localhost:8080/error/accessDenied"));
		// For an XMLHttpRequest, a refusal comes back as a JSON failure body instead of a
		// redirect.
		JSONObject refused = json(asUser("/orders", "13").header("X-Requested-With", "XMLHttpRequest"));
		assertEquals(false, refused.getBoolean("success"));
		assertEquals("权限不足，拒绝访问", refused.getString("msg"));
		// favicon.ico passes with no login cookies at all, so it is outside the check.
		mvc.perform(get("/favicon.ico")).andExpect(status().isOk());
	}

	@Test
	public void authByPermissionCode() throws Exception {
		mvc.perform(asUser("/test/coded", "12")).andExpect(content().string("coded"));
		mvc.perform(asUser("/test/coded", "13")).andExpect(redirectedUrl("http://localhost:8080/error/accessDenied"));
		// The interceptor bean is shared by the whole class, so dev mode is switched off again in
		// finally to keep the other tests unaffected.
		AuthInterceptor auth = context.getBean(AuthInterceptor.class);
		auth.setDevMode(true);
		try {
			// In dev mode the outcomes flip: 13 passes and 12 is refused, because testCode is
			// checked instead of code.
			mvc.perform(asUser("/test/coded", "13")).andExpect(content().string("coded"));
			mvc.perform(asUser("/test/coded", "12")).andExpect(redirectedUrl("http://localhost:8080/error/accessDenied"));
		} finally {
			auth.setDevMode(false);
		}
	}

	@Test
	public void weChatBinding() throws Exception {
		// A browser that is not WeChat is not sent to bind.
		mvc.perform(asUser("/orders", "12").header("User-Agent", "Mozilla/5.0 Chrome/120")).andExpect(status().isOk());
		String authorize = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=wx-app-id&redirect_uri="
				+ URLEncoder.encode("http://localhost:8080/wechat/bind?url=http://localhost/orders?a=1", "utf-8")
				+ "&response_type=code&scope=snsapi_base&state=2&connect_redirect=1#wechat_redirect";
		// A WeChat browser without a ticket is redirected to the OAuth authorize page, whose
		// redirect_uri carries the original URL and its query.
		mvc.perform(asUser("/orders?a=1", "12").header("User-Agent", WECHAT)).andExpect(redirectedUrl(authorize));
		// Ajax calls get the 9000 notLogin JSON instead of the redirect.
		mvc.perform(asUser("/orders", "12").header("User-Agent", WECHAT).header("X-Requested-With", "XMLHttpRequest"))
				.andExpect(content().string("{\"message\":\"notLogin\",\"code\":\"9000\"}"));

		// A wechatTicket made with the test key decrypts to the openId, and the request passes
		// with status 200.
		PassportContext bound = passportContext(asUser("/orders", "12").header("User-Agent", WECHAT)
				.cookie(new Cookie("wechatTicket", ticket("openid-1"))));
		assertEquals("openid-1", bound.getOpenId());

		// A ticket that cannot be decrypted is cleared with maxAge 0, and the user is sent to
		// authorize again.
		mvc.perform(asUser("/orders?a=1", "12").header("User-Agent", WECHAT).cookie(new Cookie("wechatTicket", "bad")))
				.andExpect(redirectedUrl(authorize)).andExpect(cookie().maxAge("wechatTicket", 0));
	}

	@Test
	public void passportTicketGivesTheUserId() throws Exception {
		// The user id is the text before the separator in the decrypted ticket.
		PassportContext context = passportContext(asUser("/orders", "12").cookie(new Cookie("ticketName", ticket("u-88##nick##1700000000"))));
		assertEquals("u-88", context.getUserId());
		// A ticket that cannot be decrypted still leaves a context, with a null userId, and the
		// request still succeeds.
		assertNull(passportContext(asUser("/orders", "12").cookie(new Cookie("ticketName", "bad"))).getUserId());
	}

	@Test
	public void serviceSignature() throws Exception {
		// Built by hand as ServiceSignUtils does it: secret, then key and value for the only
		// parameter storeId=3, then secret, MD5 and uppercase; serviceSign itself is not part of
		// it.
		String sign = Md5Utils.md5("erp-service-secretstoreId3erp-service-secret").toUpperCase();
		mvc.perform(get("/soa/stock").param("storeId", "3").param("serviceSign", sign)).andExpect(status().isOk());
		// The same sign with storeId 4 no longer matches, and the failure comes back as a 9999
		// HttpResult in JSON.
		JSONObject wrong = json(get("/soa/stock").param("storeId", "4").param("serviceSign", sign));
		assertEquals("9999", wrong.getString("code"));
		assertEquals("method invoke failure. service sign is not correct", wrong.getString("result"));
		// A missing sign fails with its own message.
		assertEquals("method invoke failure. serviceSign is blank", json(get("/soa/stock").param("storeId", "3")).getString("result"));
	}

	@Test
	public void passportLoginAndLogout() throws Exception {
		// The token becomes the ticketName cookie on the given domain for a year (31536000
		// seconds), and nikename is stored URL-encoded as the nickname cookie.
		mvc.perform(get("/passportLogin").param("token", "t1").param("nikename", "张三").param("domain", ".mall.example")
				.header("Referer", "http://passport.retail.example/login"))
				.andExpect(cookie().value("ticketName", "t1")).andExpect(cookie().domain("ticketName", ".mall.example"))
				.andExpect(cookie().maxAge("ticketName", 31536000)).andExpect(cookie().value("nickname", "%E5%BC%A0%E4%B8%89"))
				.andExpect(cookie().domain("nickname", ".mall.example"));
		// only the passport center's pages may set the ticket
		mvc.perform(get("/passportLogin").param("token", "t2").header("Referer", "http://shop.example/"))
				.andExpect(status().isForbidden()).andExpect(cookie().doesNotExist("ticketName"));
		// A request with no Referer is refused too.
		mvc.perform(get("/passportLogin").param("token", "t2")).andExpect(status().isForbidden());
		// Logout clears the ticket and redirects to the passport logout page with returnUrl
		// URL-encoded.
		mvc.perform(get("/passportLoginOut").param("returnUrl", "http://m.mall.example/cart?id=1"))
				.andExpect(redirectedUrl("http://passport.retail.example/loginOut?returnUrl=http%3A%2F%2Fm.mall.example%2Fcart%3Fid%3D1"))
				.andExpect(cookie().maxAge("ticketName", 0));
		// Without returnUrl, a default return address is used.
		mvc.perform(get("/passportLoginOut")).andExpect(redirectedUrl("http://passport.retail.example/loginOut?returnUrl=http%3A%2F%2Fm.retail.example"));
	}

	@Test
	public void exceptionsFromHandlers() throws Exception {
		// For an ajax request the BusinessException message comes back in a failure JSON, after a
		// prefix.
		JSONObject failure = json(asUser("/test/fail", "12").header("X-Requested-With", "XMLHttpRequest"));
		assertEquals(false, failure.getBoolean("success"));
		assertEquals("异常：库存不足", failure.getString("msg"));
		// A page request forwards to the 500 view with the message in msg, and the exception
		// object itself is kept out of the model.
		mvc.perform(asUser("/test/fail", "12")).andExpect(forwardedUrl("/WEB-INF/views/error/error-500.jsp"))
				.andExpect(model().attribute("msg", "库存不足")).andExpect(model().attributeDoesNotExist("ex"));
	}
}
