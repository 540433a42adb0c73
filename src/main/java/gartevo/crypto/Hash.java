/*
 * Hex-string digests of text: getHash encodes the text with the given charset, digests it and
 * formats the bytes as lowercase hex. The wrappers fix the algorithm and return null instead of
 * throwing when the algorithm is missing, or, for the UTF-8 variants, on any exception.
 */
package gartevo.crypto;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
	public static String getHash(String text, String algorithm, String charset) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance(algorithm);
		md.reset();
		byte[] buffer = text.getBytes(charset);
		byte[] digest = md.digest(buffer);
		// Signum 1 makes the digest read as a positive number, but toString drops leading zeros:
		// an MD5 digest is 16 bytes, so 32 hex chars, and one starting with byte 0x0a prints only
		// 31 until padded.
		BigInteger bigInt = new BigInteger(1, digest);
		String hashtext = bigInt.toString(16);
		// Zero pad to the full hex length of the digest.
		while (hashtext.length() < md.getDigestLength() * 2)
			hashtext = "0" + hashtext;
		return hashtext;
	}

	public static String getMD5(String str, String charset) throws UnsupportedEncodingException {
		String result = null;
		try {
			result = Hash.getHash(str, "MD5", charset);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}

	public static String SHA256(String str, String charset) throws UnsupportedEncodingException {
		String result = null;
		try {
			result = Hash.getHash(str, "SHA-256", charset);
		} catch (NoSuchAlgorithmException e) {
		}
		return result;
	}
	
	public static String getMD5UTF8(String str) {
		String result = null;
		try {
			result = Hash.getHash(str, "MD5", "UTF-8");
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String getSHA256UTF8(String str) {
		String result = null;
		try {
			result = Hash.getHash(str, "SHA-256", "UTF-8");
		} catch (Exception e) {
		}
		return result;
	}
}
