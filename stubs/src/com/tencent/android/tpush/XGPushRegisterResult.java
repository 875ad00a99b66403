// Stand-in for the XG (Tencent) push SDK's XGPushRegisterResult (the app reads none of its fields).
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
