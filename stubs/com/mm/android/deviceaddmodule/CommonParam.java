// Stand-in for the camera platform's device-add SDK's set-up parameters: the platform environment
// (its address), the application context, and the app's id and secret on the platform.
package com.mm.android.deviceaddmodule;

import android.content.Context;

public class CommonParam {
    String envirment;
    Context context;
    String appId;
    String appSecret;

    public void setEnvirment(String envirment) {
        this.envirment = envirment;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
