/*
 * Maps a device standard code to a drawable for its picture and to a firmware help page URL. Both
 * methods switch on the exact, case-sensitive code and group a model's variants onto one result.
 * Unknown codes fall back to pic_a1 and the a2 firmware page, and a null code throws
 * NullPointerException from the string switch.
 */
package com.mivoria.z1.utils;

import com.mivoria.z1.R;

public class StandardCodeUtil {

    /**
     * Every firmware URL starts from this base.
     */
    private static final String help_url = "https://static.appmaker.example/help";

    /**
     * For example, "B3-L-A" gives icon_b3, while "B3-X" and "B19" have no case here and fall to
     * pic_a1.
     */
    public static int getDevicePicDrawable(String standardCode) {
        int devicePicDrawable;
        switch (standardCode) {
            case "YK1":
                devicePicDrawable = R.drawable.icon_device_yk1;
                break;
            case "A1-D":
            case "A1-L":
            case "B1-D":
            case "B1-L":
            case "B2-D":
            case "B2-L":
            case "H1-D":
            case "H1-L":
                // All A1, B1, B2 and H1 variants share one picture, although getSolidVersionUrl
                // splits them across three pages.
                devicePicDrawable = R.drawable.pic_z1_online;
                break;
            case "A2-D":
            case "A2-L":
                devicePicDrawable = R.drawable.pic_a2;
                break;
            case "B3-D":
            case "B3-E":
            case "B3-L":
            case "H3-D":
            case "H3-E":
            case "H3-L":
            case "B3-L3":
            case "B3-L-A":
                devicePicDrawable = R.drawable.icon_b3;
                break;
            case "B4-D":
            case "B4-L":
            case "H4-D":
            case "H4-L":
                devicePicDrawable = R.drawable.icon_b4;
                break;
            case "D1-D":
            case "D1-L":
                devicePicDrawable = R.drawable.pic_d1_online;
                break;
            case "H5-D":
            case "H5-L":
            case "Y5-D":
            case "Y5-L":
                devicePicDrawable = R.drawable.icon_y5;
                break;
            default:
                devicePicDrawable = R.drawable.pic_a1;
                break;
        }
        return devicePicDrawable;
    }

    /**
     * URLs take the form base/appId/folder/index.html; for example, appId "123" with "H3-E" gives
     * base/123/h3efirmware/index.html.
     */
    public static String getSolidVersionUrl(String standardCode, String appId) {
        String solidVersionUrl;
        switch (standardCode) {
            case "YK1":
                solidVersionUrl = help_url + "/" + appId + "/" + "yk1firmware/index.html";
                break;
            case "A1-D":
            case "A1-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "a1firmware/index.html";
                break;
            case "B1-D":
            case "B1-L":
            case "B2-D":
            case "B2-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "a1yfirmware/index.html";
                break;
            case "H1-D":
            case "H1-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "h1firmware/index.html";
                break;
            case "A2-D":
            case "A2-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "a2firmware/index.html";
                break;
            // "B3-L3" and "B3-L-A" have pictures but no case here, so they get the default a2
            // page; "B3-E" and "H3-E" each have their own page.
            case "B3-D":
            case "B3-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "b3firmware/index.html";
                break;
            case "B3-E":
                solidVersionUrl = help_url + "/" + appId + "/" + "b3efirmware/index.html";
                break;
            case "H3-E":
                solidVersionUrl = help_url + "/" + appId + "/" + "h3efirmware/index.html";
                break;
            case "H3-D":
            case "H3-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "h3firmware/index.html";
                break;
            case "B4-D":
            case "B4-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "b4firmware/index.html";
                break;
            case "H4-D":
            case "H4-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "h4firmware/index.html";
                break;
            case "D1-D":
            case "D1-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "d1firmware/index.html";
                break;
            case "H5-D":
            case "H5-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "h5firmware/index.html";
                break;
            case "Y5-D":
            case "Y5-L":
                solidVersionUrl = help_url + "/" + appId + "/" + "y5firmware/index.html";
                break;
            case "B19":
                // B19 uses a fixed path segment instead of appId, so its URL is the same for every
                // app.
                solidVersionUrl = help_url + "/110301/" + "b19firmware/index.html";
                break;
            default:
                // The fallback page is the same one that A2-D and A2-L get.
                solidVersionUrl = help_url + "/" + appId + "/" + "a2firmware/index.html";
                break;
        }
        return solidVersionUrl;
    }


}
