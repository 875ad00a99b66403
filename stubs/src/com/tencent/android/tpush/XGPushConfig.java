// Stand-in for the XG (Tencent) push SDK's XGPushConfig.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	/** The in-process push service writes no debug log, so there is nothing to switch. */
	public static void enableDebug(Context context, boolean debug) {
	}
}
