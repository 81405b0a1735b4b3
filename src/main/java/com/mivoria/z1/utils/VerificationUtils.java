/*
 * Checks a phone number as typed against the dialling code chosen for it ("+86", "86", ...),
 * before a code is sent to it: mainland China takes 11 digits starting 13 to 19; Hong Kong and
 * Macau 8 digits; Taiwan 9 digits starting 9 (or 10 starting 09); any other code 5 to 15 digits.
 * An empty code counts as mainland China.
 */
package com.mivoria.z1.utils;

public class VerificationUtils {

    public static boolean checkPhoneNumber(String phone, String areaCode) {
        if (phone == null) {
            return false;
        }
        String number = phone.replace(" ", "").replace("-", "");
        String code = areaCode == null ? "" : areaCode.replace("+", "").trim();
        switch (code) {
            case "":
            case "86":
                return number.matches("1[3-9]\\d{9}");
            case "852":
            case "853":
                return number.matches("\\d{8}");
            case "886":
                return number.matches("0?9\\d{8}");
            default:
                return number.matches("\\d{5,15}");
        }
    }
}
