/*
 * Reverses an RSA encryption made with the private key, using a Base64 public key, and turns every
 * failure into a logged warning and null.
 */
package com.wm.nb.common.tools;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA 工具类
 *
 */
public class RSAUtils {

	private final static Logger LOGGER = LoggerFactory.getLogger(RSAUtils.class);

	/**
	 * 用公钥解密私钥加密的数据
	 * @param data Base64 密文
	 * @param publicKey Base64 的 X.509 公钥
	 * @return UTF-8 明文，无法解密时返回 null
	 */
	public static String decryptByPublicKey(String data, String publicKey) {
		try {
			// The key text is Base64-decoded and parsed as an X.509 SubjectPublicKeyInfo; a
			// malformed key fails here and ends in the catch like a bad ciphertext.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			// The bare name RSA leaves mode and padding to the provider's defaults, which must
			// match how the data was encrypted; WebappTest encrypts with the same bare name.
			Cipher cipher = Cipher.getInstance("RSA");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Bad Base64, a wrong key and bad padding all end here, so callers must check for
			// null.
			LOGGER.warn("RSA解密失败", e);
			return null;
		}
	}
}
