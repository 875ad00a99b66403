/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 32-character lowercase hex form; any
 * checked failure is rethrown as a RuntimeException.
 */
package com.mc.youyuanhui.utils;

import java.security.MessageDigest;

/**
 * MD5加密，返回32位小写十六进制串
 */
public class MD5 {

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte into 0–255 first, so -1 prints as ff,
				// and %02x pads small values, so 5 prints as 05.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
