/*
 * Pictures for the camera screens: picDrawable reads a camera's cached snapshot (a picture file
 * saved on the phone) as a drawable to show in place of the camera's stock picture.
 */
package com.lorreno.demo.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.mivoria.z1.UniKongApp;

import java.io.File;

public class MediaPlayHelper {

    /**
     * The picture in the file, or null when there is no path, no such file or no picture in it.
     */
    public static BitmapDrawable picDrawable(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(UniKongApp.appContext.getResources(), bitmap);
    }
}
