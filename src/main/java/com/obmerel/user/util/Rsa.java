/*
 * Decrypts server text with a fixed RSA public key that is rebuilt on every call. Any Base64, key
 * or padding failure is thrown to the caller.
 */
package com.obmerel.user.util;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA公钥解密（服务器用私钥加密）。RSA-2048, RSA/ECB/PKCS1Padding; the Base64 input is a run of
 * 256-byte blocks, each decrypted on its own and joined, read as UTF-8.
 */
public class Rsa {

	/**
	 * Base64 of an X.509 SubjectPublicKeyInfo, the form that X509EncodedKeySpec expects.
	 */
	private static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAux48uxpXN7NxsGuHiQAnlJs2LL9eOygg" +
			"y3TBCYxyQmAxuSuJ8pO7Xt5foZLFsDJl+HVRJvbPmdEEwTR9i+a8bXZbemQxe5xaCaF63DR+cHX6" +
			"JqJAksm6toQOOSx3YaZmB9wKemBq+J0Yr3h4Mso58Wfc/try9gusv0D+yfixm8uQpuKpy517QoRX" +
			"YxW0D5TkRKwE5QJMXuYNhIA5WpiRrLjNvjWwon8AXLIi4bMpXQxOuZAt2dwP80CFZbd7ldzHVzmc" +
			"c0dswQubbyWmGjfMYfbu/dJ/mUgCecpTq2Qxn4l+TMs6VMoc3qOwzGS4RtQ1UiQHdbFCzTPH4eHS" +
			"qDfgJwIDAQAB";

	public static String decryptByPublic(String data) throws Exception {
		// The MIME decoder skips line breaks and any other characters outside the Base64 alphabet,
		// so line-wrapped input decodes.
		byte[] encrypted = Base64.getMimeDecoder().decode(data);
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < encrypted.length; i += 256) {
			// Example: 512 decoded bytes give two doFinal calls, at offsets 0 and 256. Each block
			// must be a whole 256-byte ciphertext, or doFinal throws.
			out.write(cipher.doFinal(encrypted, i, Math.min(256, encrypted.length - i)));
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
