// Stand-in for the Wi-Fi pairing SDK's Result: what a pairing stage reports, carrying its object
// (the activated device).
package com.tuya.smart.android.mvp.bean;

public class Result {
    private Object obj;

    public Result() {
    }

    public Result(Object obj) {
        this.obj = obj;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
