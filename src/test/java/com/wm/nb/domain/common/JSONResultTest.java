/*
 * Parses the strings that JSONResult.fail and JSONResult.ok return and checks their success, msg,
 * code and data fields with fastjson.
 */
package com.wm.nb.domain.common;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import com.alibaba.fastjson.JSONObject;

public class JSONResultTest {

	@Test
	public void failAndOkGiveTheJsonText() {
		JSONObject fail = JSONObject.parseObject(JSONResult.fail("权限不足", "403"));
		assertEquals(false, fail.getBoolean("success"));
		assertEquals("权限不足", fail.getString("msg"));
		assertEquals("403", fail.getString("code"));

		JSONObject ok = JSONObject.parseObject(JSONResult.ok(Collections.singletonMap("id", 7)));
		assertEquals(true, ok.getBoolean("success"));
		// data keeps the given map as a nested object, so its id reads back as 7.
		assertEquals(7, ok.getJSONObject("data").getIntValue("id"));
	}
}
