package com.mc.youyuanhui.constants;

/**
 * 常量
 */
public class Constant {
	// 又拍云上传策略的过期时间(unix秒)：程序启动后一天内有效
	public static final long UPYUN_EXPIRATION = System.currentTimeMillis() / 1000 + 24 * 3600;
}
