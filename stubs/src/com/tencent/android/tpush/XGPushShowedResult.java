// Stand-in for the XG (Tencent) push SDK's XGPushShowedResult (the app reads none of its fields).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
