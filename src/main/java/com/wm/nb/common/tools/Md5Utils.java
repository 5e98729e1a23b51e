/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 hex characters.
 */
package com.wm.nb.common.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 *
 */
public class Md5Utils {

	/**
	 * 文本(UTF-8)的 MD5，小写十六进制
	 */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255, so byte -1 prints as ff, and %02x
				// pads 0x0a to 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 不可用", e);
		}
	}
}
