/*
 * Tests UserStoreCacheService against a local gateway from ApiGatewayStub. It checks the store and
 * vender lookups and the permission checks for login 12, shows that answers are cached after the
 * first calls, and shows that a refused login id or one below one throws.
 */
package com.wm.nb.biz.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

import com.sun.net.httpserver.HttpServer;
import com.wm.nb.service.AppClientServiceTest;

import stubs.ApiGatewayStub;

public class UserStoreCacheServiceTest {

	private HttpServer gateway;

	private UserStoreCacheService service = new UserStoreCacheService();

	@Before
	public void startGateway() throws Exception {
		// Port 0 lets the system choose a free port, so test runs do not clash.
		gateway = ApiGatewayStub.start(0);
		// The client is written into the private appClientService field by reflection and aimed at
		// this gateway.
		ReflectionTestUtils.setField(service, "appClientService", AppClientServiceTest.client(gateway, "erp-security-secret"));
	}

	@After
	public void stopGateway() {
		gateway.stop(0);
	}

	@Test
	public void storesAndVendersComeFromTheGatewayAndAreCached() {
		assertEquals("3,7", service.getUserStoreIdsByLoginId(12));
		assertEquals("'A1','B2'", service.getUserStoreSapIdsByLoginId(12));
		// Filtering by vender id 6 keeps store 7 and filtering by vender sap id V5 keeps store 3,
		// so each filter applies on its own.
		assertEquals("7", service.getUserErpStoreIdsByLoginIdAndVenderId(12, 6, null));
		assertEquals("3", service.getUserErpStoreIdsByLoginIdAndVenderId(12, null, "V5"));
		assertTrue(service.havePermissionByStoreId(12, 7));
		assertFalse(service.havePermissionByStoreId(12, 9));
		assertTrue(service.havePermissionByVenderId(12, 5));
		assertFalse(service.havePermissionByVenderId(12, 7));
		assertTrue(service.havePermissionBySapId(12, "B2"));
		assertFalse(service.havePermissionBySapId(12, "C3"));

		gateway.stop(0);
		// The gateway is down, so the same answer can only come from what the earlier calls
		// cached.
		assertEquals("3,7", service.getUserStoreIdsByLoginId(12));
		// Vender 6 was never asked about before, so the whole vender list must have been cached,
		// not one answer per vender id.
		assertTrue(service.havePermissionByVenderId(12, 6));
	}

	@Test
	public void aLoginIdTheGatewayRefusesOrBelowOneFails() {
		// 99 is a login the gateway does not know and 0 is below one; both must fail with the same
		// message prefix.
		for (int loginId : new int[] { 99, 0 }) {
			try {
				service.getUserStoreIdsByLoginId(loginId);
				fail("no exception for login id " + loginId);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("获取用户门店权限失败:"));
			}
		}
	}
}
