// Stand-in for the camera platform's open API SDK's service registry: it holds the user token of
// the camera account signed in (handed over when the device-add module is set up) and the
// services that act for that account on the camera platform stand-in (CameraCloud).
package com.common.openapi;

public class ClassInstanceManager {
    private static final ClassInstanceManager INSTANCE = new ClassInstanceManager();

    private final DeviceDetailService deviceDetailService = new DeviceDetailService(this);
    private final DeviceLocalCacheService deviceLocalCacheService = new DeviceLocalCacheService();
    private volatile String userToken = "";

    private ClassInstanceManager() {
    }

    /** The one registry of the app. */
    public static ClassInstanceManager newInstance() {
        return INSTANCE;
    }

    public DeviceDetailService getDeviceDetailService() {
        return deviceDetailService;
    }

    public DeviceLocalCacheService getDeviceLocalCacheService() {
        return deviceLocalCacheService;
    }

    /** The user token of the camera account that the services act for. */
    public void setUserToken(String userToken) {
        this.userToken = userToken == null ? "" : userToken;
    }

    public String getUserToken() {
        return userToken;
    }
}
