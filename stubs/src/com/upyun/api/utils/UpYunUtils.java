// Stand-in for the UpYun form-upload SDK's UpYunUtils.
package com.upyun.api.utils;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UpYunUtils {

	/** Base64 of {"bucket":..,"save-key":..,"expiration":<unix seconds>}. */
	public static String makePolicy(String saveKey, long expiration, String bucket)
			throws UpYunException {
		try {
			JSONObject policy = new JSONObject();
			policy.put("bucket", bucket);
			policy.put("save-key", saveKey);
			policy.put("expiration", expiration);
			return Base64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8),
					Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException(e.getMessage());
		}
	}

	/** Lowercase md5 hex of the string. */
	public static String signature(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					source.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
