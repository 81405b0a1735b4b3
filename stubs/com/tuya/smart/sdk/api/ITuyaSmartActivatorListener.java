// Stand-in for the Wi-Fi pairing SDK's activator listener: hears how a pairing goes.
package com.tuya.smart.sdk.api;

import com.tuya.smart.sdk.bean.DeviceBean;

public interface ITuyaSmartActivatorListener {

    /** The pairing failed or ran out of time. */
    void onError(String errorCode, String errorMsg);

    /** A device joined and was activated. */
    void onActiveSuccess(DeviceBean devResp);

    /** A stage of the pairing was passed ("device_find", "device_bind_success"). */
    void onStep(String step, Object data);
}
