/*
 * Reads and writes single values in the app's private "share_data" preferences. setParam chooses
 * the put method from the value's own type, and getParam chooses the get method from the default's
 * type, so a key must be read back with a default of the type it was written as.
 */
package com.mivoria.z1.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "share_data" preferences; the type of the default decides how a value is
 * stored and read.
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            // Long, Float and any other type are stored as text, and a null value is stored as the
            // text "null".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        }
        // A null default gives null when the key is absent.
        return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
    }
}
