// Stand-in for the UpYun form-upload SDK's UpYunException.
package com.upyun.api.utils;

public class UpYunException extends Exception {

	public UpYunException(String message) {
		super(message);
	}
}
