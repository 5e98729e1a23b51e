/*
 * Static helper that turns text into Base64 AES ciphertext, wrapping every failure in an unchecked
 * exception so callers need no try block.
 */
package com.wm.nb.common.tools;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 工具类
 *
 */
public class AESUtils {

	/**
	 * AES/ECB/PKCS5Padding 加密，key 为16、24或32字节，返回 Base64 文本
	 */
	public static String encrypt(String content, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			// The key's UTF-8 bytes are used as they are, with no hashing, so their count picks
			// the AES size: a 16-character ASCII key gives AES-128, and 15 bytes makes init throw.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException("AES加密失败", e);
		}
	}
}
