/*
 * Turns a string into a lowercase hex digest: MD5 over its UTF-8 bytes, or SHA-1 over its bytes in
 * the platform default charset. MD5 logs any failure and returns null, while SHA1 returns null
 * only when the algorithm is unavailable.
 */
package com.obdebex.vmt.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Hash {

	// Constants
	private static final String HASH_ALGORITHM = "MD5";
	private static final String ENCODING = "UTF-8";

	// Public functions

	public static String MD5(String text) {
		try {
			byte[] bytes = text.getBytes(ENCODING);
			bytes = getMD5Bytes(bytes);

			StringBuilder nonPaddedSignature = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF reads the signed byte as 0..255, so -1 becomes "ff" rather
				// than "ffffffff". A byte of 10 gives "a" and is padded to "0a", which keeps the
				// result at 32 characters.
				String hex = Integer.toHexString(b & 0xFF);
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				nonPaddedSignature.append(hex);
			}
			return nonPaddedSignature.toString();
		} catch (Exception error) {
			Log.e("", error);
			return null;
		}
	}

	private static byte[] getMD5Bytes(byte[] bytes)
			throws NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
		digest.update(bytes);
		return digest.digest();
	}

	public static String SHA1(String text) {
		String s = null;
		try {
			MessageDigest mdAlgorithm = MessageDigest.getInstance("SHA1");
			mdAlgorithm.update(text.getBytes());
			byte[] digest = mdAlgorithm.digest();

			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				hexString
						.append(String.format("%02x", 0xFF & digest[i]));
			}

			s = hexString.toString().toLowerCase(Locale.US);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return s;
	}
}
