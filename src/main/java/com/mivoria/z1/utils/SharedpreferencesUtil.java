/*
 * Static access to two Android preference files: the "hilight" file for typed values and the "con"
 * file for strings. instans() creates the singleton, the "hilight" preferences and one shared
 * editor on first call. save, get(key), getLong and getInt use those fields directly, so instans()
 * must have run first; get(key, default) calls it itself when needed. The "con" file is opened
 * lazily from the Context passed to saveStringData or getStringData.
 */
package com.mivoria.z1.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivoria.z1.UniKongApp;

public class SharedpreferencesUtil {

    private static String CONFIG = "con";
    private static SharedPreferences mSharePre;
    /**
     * One editor is shared by every save overload, so pending edits from different callers go into
     * the same commit.
     */
    private static SharedPreferences.Editor mSharePreEdit;
    private static SharedPreferences mConfigPre;

    private static SharedpreferencesUtil mShare;

    public static SharedpreferencesUtil instans() {
        if (mShare == null) {
            mShare = new SharedpreferencesUtil();
            // 参数1 存储文件的名称
            mSharePre = UniKongApp.getHiApp().getApplicationContext().getSharedPreferences("hilight", Context.MODE_PRIVATE);
            // 拿到编辑器
            mSharePreEdit = mSharePre.edit();
        }
        return mShare;
    }

    public static void save(String key, String obj) {
        mSharePreEdit.putString(key, obj);
        // commit writes synchronously and returns a success flag, which is ignored here.
        mSharePreEdit.commit();
    }

    public static void save(String key, boolean obj) {
        mSharePreEdit.putBoolean(key, obj);
        mSharePreEdit.commit();
    }

    public static void save(String key, long obj) {
        mSharePreEdit.putLong(key, obj);
        mSharePreEdit.commit();
    }

    public static void save(String key, int obj) {
        mSharePreEdit.putInt(key, obj);
        mSharePreEdit.commit();
    }
    public static boolean get(String key) {
        // An absent key reads as false.
        return mSharePre.getBoolean(key, false);
    }
    public static String get(String key, String defult) {
        if(mSharePre == null) instans();
        return mSharePre.getString(key, defult);
    }
    public static Long getLong(String key, Long defult) {
        // defult is unboxed to long, so it must not be null.
        return mSharePre.getLong(key, defult);
    }

    public static int getInt(String key, int defult) {
        return mSharePre.getInt(key, defult);
    }

    public static void saveStringData(Context context, String key, String value) {
        if (mConfigPre == null) {
            // The first Context passed fixes mConfigPre; later Contexts are ignored.
            mConfigPre = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        // Uses a fresh editor, independent of mSharePreEdit.
        mConfigPre.edit().putString(key, value).commit();
    }

    public static String getStringData(Context context, String key, String defValue) {
        if (mConfigPre == null) {
            mConfigPre = context.getSharedPreferences(CONFIG, Context.MODE_PRIVATE);
        }
        return mConfigPre.getString(key, defValue);
    }
}
