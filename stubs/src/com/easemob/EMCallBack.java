// Stand-in for the EaseMob chat SDK's EMCallBack.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
