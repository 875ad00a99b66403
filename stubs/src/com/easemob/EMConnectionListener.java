// Stand-in for the EaseMob chat SDK's EMConnectionListener.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
