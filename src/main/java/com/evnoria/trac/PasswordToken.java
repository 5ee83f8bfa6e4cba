package com.evnoria.trac;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Turns a password into a token that can be stored in preferences, and checks a typed password
 * against such a token. The token is "salt:hash", where salt is 16 random bytes and hash is the
 * SHA-256 of the salt text followed by the password, both in Base64. The password itself is never
 * stored.
 */
public class PasswordToken {

	public static String makeDigest(String password) {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
		return saltText + ":" + hash(saltText, password);
	}

	/**
	 * True when typed, hashed with the salt kept in stored, gives the hash kept in stored.
	 */
	public static boolean validate(String typed, String stored) {
		int split = stored.indexOf(':');
		return split > 0 && stored.substring(split + 1).equals(hash(stored.substring(0, split), typed));
	}

	private static String hash(String salt, String password) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

}
