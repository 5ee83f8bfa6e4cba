package com.evnoria.trac;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Turns a password into a token that can be stored in preferences, and checks a typed password
 * against such a token. The token is "salt:hash" in hex, where salt is 16 random bytes and hash
 * is the SHA-256 of the salt followed by the UTF-8 password. The password itself is never stored.
 */
public class PasswordToken {

	private static final int SALT_LENGTH = 16;
	private static final String SEPARATOR = ":";

	/**
	 * A new random salt is drawn each time, so two calls with the same password give different
	 * tokens; both validate.
	 */
	public static String makeDigest(String password) {
		byte[] salt = new byte[SALT_LENGTH];
		new SecureRandom().nextBytes(salt);
		return toHex(salt) + SEPARATOR + toHex(hash(salt, password));
	}

	/**
	 * True when typed hashes, with the salt kept in stored, to the hash kept in stored. An empty,
	 * null or malformed stored token never validates.
	 */
	public static boolean validate(String typed, String stored) {
		if (typed == null || stored == null) {
			return false;
		}
		int split = stored.indexOf(SEPARATOR);
		if (split <= 0 || split == stored.length() - 1) {
			return false;
		}
		byte[] salt = fromHex(stored.substring(0, split));
		byte[] expected = fromHex(stored.substring(split + 1));
		if (salt == null || expected == null) {
			return false;
		}
		// isEqual compares every byte, so the time taken does not show how much matched.
		return MessageDigest.isEqual(expected, hash(salt, typed));
	}

	private static byte[] hash(byte[] salt, String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(salt);
			digest.update(password.getBytes("UTF-8"));
			return digest.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime provides SHA-256.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Returns null when the text is not an even number of hex digits.
	 */
	private static byte[] fromHex(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

}
