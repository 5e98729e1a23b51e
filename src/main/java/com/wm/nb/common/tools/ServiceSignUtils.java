/*
 * Recomputes the service sign of an incoming servlet request from its parameters, for comparison
 * with the serviceSign the caller sent.
 */
package com.wm.nb.common.tools;

import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

/**
 * 服务接口签名工具类
 *
 */
public class ServiceSignUtils {

	/**
	 * 按请求参数(serviceSign 除外，每个参数取第一个值)生成签名
	 */
	public static String createSign(HttpServletRequest request, String secret) {
		Map<String, String> params = new TreeMap<String, String>();
		for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
			// The sign is left out because it cannot be part of its own input.
			if (!"serviceSign".equals(entry.getKey())) {
				// Only the first of repeated values counts, e.g. a=1&a=2 signs as a1.
				params.put(entry.getKey(), entry.getValue()[0]);
			}
		}
		// Uppercase, as WebappTest's expected sign is.
		return AppSignUtils.createSign(params, secret, true);
	}
}
