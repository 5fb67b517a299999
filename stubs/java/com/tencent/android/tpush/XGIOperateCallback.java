// Stand-in for the XG push SDK's XGIOperateCallback (com.tencent.android.tpush), which no registry
// here serves: the result of a push registration (see XGPushManager).
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
