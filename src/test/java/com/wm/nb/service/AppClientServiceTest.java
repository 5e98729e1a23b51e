/*
 * Calls AppClientService against the gateway from ApiGatewayStub. It checks that GET and POST both
 * reach it, and that a wrong secret, a stopped gateway or a server that never answers all come
 * back as failure results rather than exceptions. The static client builder is also used by
 * UserStoreCacheServiceTest.
 */
package com.wm.nb.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import com.wm.nb.domain.client.AppParams;
import com.wm.nb.domain.common.HttpResult;

import stubs.ApiGatewayStub;

public class AppClientServiceTest {

	private HttpServer gateway;

	/** The client as the webapp configures it, pointed at a gateway stand-in. */
	public static AppClientService client(HttpServer gateway, String secret) {
		AppClientService client = new AppClientService();
		// The gateway binds a free port, so the URL is built from the port it actually got.
		client.setApiCenterUrl("http://localhost:" + gateway.getAddress().getPort() + "/api");
		client.setAppId("erp-security");
		client.setSecret(secret);
		client.setFormart("json");
		client.setVersion("1.0");
		return client;
	}

	@Before
	public void startGateway() throws Exception {
		gateway = ApiGatewayStub.start(0);
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	private static AppParams validateCode(String code) {
		// Asks whether login 12 holds a permission code: ifbuy_001 is granted and gives 0000,
		// while ifbuy_002 gives 2001.
		AppParams params = new AppParams("erp.auth.validate.code");
		params.put("code", code);
		params.put("loginId", "12");
		return params;
	}

	@Test
	public void getAndPostReachTheGateway() {
		AppClientService client = client(gateway, "erp-security-secret");
		assertEquals("0000", client.request(validateCode("ifbuy_001")).getCode());
		assertEquals("2001", client.post(validateCode("ifbuy_002")).getCode());

		AppParams venders = new AppParams("erp.user.privilege.vender");
		venders.put("loginId", "12");
		HttpResult result = client.post(venders);
		assertEquals("0000", result.getCode());
		// fastjson writes the data back out as the JSON array the gateway sent, venders 5 and 6.
		assertEquals("[{\"venderId\":5},{\"venderId\":6}]", JSON.toJSONString(result.getData()));
	}

	/**
	 * The timeout fails the test if a read hangs, rather than stalling the build.
	 */
	@Test(timeout = 10000)
	public void aWrongSecretOrAnUnreachableGatewayIsAFailureResult() throws Exception {
		// 1002 is the gateway's invalid-sign code, because the sign was made with the wrong
		// secret.
		assertEquals("1002", client(gateway, "wrong").request(validateCode("ifbuy_001")).getCode());

		AppClientService client = client(gateway, "erp-security-secret");
		gateway.stop(0);
		HttpResult result = client.request(validateCode("ifbuy_001"));
		// A refused connection still yields a result object; the test asserts only that it is not
		// 0000.
		assertNotEquals("0000", result.getCode());

		// a gateway that takes the connection and never answers: the GET gives up after its read timeout
		try (ServerSocket silent = new ServerSocket(0)) {
			client.setApiCenterUrl("http://localhost:" + silent.getLocalPort() + "/api");
			// With 500 ms timeouts the read gives up, and the client reports it as FAILURE, 9999.
			assertEquals("9999", client.request(validateCode("ifbuy_001"), 500, 500).getCode());
		}
	}
}
