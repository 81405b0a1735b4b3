// Stand-in for the push service SDK's callback of an operation (registering the phone): success
// with the data it gave (the phone's push token), or failure with an error code and text.
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
