// Stand-in for the camera platform's open API SDK's unbind request: the device to unbind from the
// account, in its data.
package com.common.openapi.entity;

import java.io.Serializable;

public class DeviceUnBindData implements Serializable {
    public RequestData data = new RequestData();

    public static class RequestData implements Serializable {
        public String deviceId;
    }
}
