package br.org.welmeno.nhs.common.security;

import br.org.welmeno.nhs.common.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way encoding of user passwords. The result is deterministic, so a typed password is
 * checked by encoding it and comparing with the stored value.
 */
public class KeyCypher {

	private KeyCypher() {
	}

	/**
	 * SHA-256 of the UTF-8 bytes, as 64 upper-case hex digits.
	 */
	public static String encrypt(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			// Fixed UTF-8 keeps the digest the same whatever the platform's default charset is. A
			// null text throws NullPointerException.
			return StringUtil.toHexString(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// todo JRE tem SHA-256
			throw new IllegalStateException(e);
		}
	}
}
