package com.lorreno.opensdk.api.bean;

/**
 * The camera platform's answer to whether a device (by its serial number) is already bound to an
 * account: Response.data says whether it is bound at all (isBind) and, if so, whether to this
 * account (isMine).
 */
public class CheckDeviceBindOrNot {

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public boolean isBind;
        public boolean isMine;
    }
}
