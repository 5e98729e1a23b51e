/*
 * Builds the gateway sign from a parameter map and the app secret, so the same parameters and
 * secret always give the same sign text.
 */
package com.wm.nb.common.tools;

import java.util.Map;
import java.util.TreeMap;

/**
 * 服务网关签名工具类
 *
 */
public class AppSignUtils {

	/**
	 * 生成签名：MD5(secret + 按key排序的 key1value1key2value2... + secret)
	 * @param params 参数
	 * @param secret app秘钥
	 * @param upperCase 是否返回大写
	 */
	public static String createSign(Map<String, String> params, String secret, boolean upperCase) {
		StringBuilder sb = new StringBuilder(secret);
		// The TreeMap copy sorts by key whatever order the caller's map uses; a null key makes the
		// copy throw, and a null value is appended as null.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			sb.append(entry.getKey()).append(entry.getValue());
		}
		sb.append(secret);
		String sign = Md5Utils.md5(sb.toString());
		// Md5Utils returns lowercase hex, so upperCase only changes the letters a-f.
		return upperCase ? sign.toUpperCase() : sign;
	}
}
