// Stand-in for the UpYun form-upload SDK's Uploader: posts the file to the storage server.
package com.upyun.api;

import com.upyun.api.utils.UpYunException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Uploader {

	/** Uploads the file at localPath; returns the stored file's url (its save-key). */
	public static String upload(String policy, String signature, String bucket, String localPath)
			throws UpYunException {
		try {
			// Sends the file as the raw body with policy and signature in the query; UpYun's form
			// API, used by the SDK, takes a multipart form with both as fields.
			URL url = new URL("http://v0.api.upyun.com/" + bucket + "?policy="
					+ URLEncoder.encode(policy, "UTF-8") + "&signature=" + signature);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			copy(new FileInputStream(localPath), out);
			out.close();
			int code = conn.getResponseCode();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				copy(in, body);
			}
			conn.disconnect();
			if (code != 200) {
				throw new UpYunException("HTTP " + code + " " + body.toString("UTF-8"));
			}
			return new JSONObject(body.toString("UTF-8")).getString("url");
		} catch (IOException e) {
			throw new UpYunException(e.getMessage());
		} catch (JSONException e) {
			throw new UpYunException(e.getMessage());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
