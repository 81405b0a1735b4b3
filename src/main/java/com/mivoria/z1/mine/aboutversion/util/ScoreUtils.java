/*
 * Sends the user to an app store to rate the app: InstalledAPPs lists the packages installed on
 * the phone, SelectedInstalledAPPs keeps the known app stores among them, and launchAppDetail
 * opens the app's page ("market://details?id=...") in the chosen store. When no known store is
 * installed the list holds one "", which launchAppDetail takes as "any app that opens store
 * links".
 */
package com.mivoria.z1.mine.aboutversion.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.mivoria.z1.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScoreUtils {
    /** App stores by package, in the order they are preferred. */
    private static final List<String> STORES = Arrays.asList(
            "com.tencent.android.qqdownloader",
            "com.huawei.appmarket",
            "com.xiaomi.market",
            "com.oppo.market",
            "com.heytap.market",
            "com.bbk.appstore",
            "com.meizu.mstore",
            "com.qihoo.appstore",
            "com.baidu.appsearch",
            "com.wandoujia.phoenix2",
            "com.sec.android.app.samsungapps",
            "com.android.vending");

    /** The package names of the installed apps. */
    public static ArrayList<String> InstalledAPPs(Context context) {
        ArrayList<String> names = new ArrayList<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            names.add(info.packageName);
        }
        return names;
    }

    /**
     * The known app stores among the given packages, preferred first; [""] when there is none.
     */
    public static ArrayList<String> SelectedInstalledAPPs(Context context, ArrayList<String> installed) {
        ArrayList<String> stores = new ArrayList<>();
        for (String store : STORES) {
            if (installed != null && installed.contains(store)) {
                stores.add(store);
            }
        }
        if (stores.isEmpty()) {
            stores.add("");
        }
        return stores;
    }

    /**
     * Opens the page of appPkg in the store marketPkg ("" for any app that opens store links).
     */
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("未找到应用商店");
        }
    }
}
