/*
 * Hears the app update's download reports (DifferConstans.TEPRINCIPLE_UPDATE broadcasts sent by
 * UpdateAppUtils, registered by the main screen): at 100 it opens the system installer on the
 * downloaded package, at -1 it says the download failed; the progress in between shows in the
 * download's own notification.
 */
package com.mivoria.z1.mine.aboutversion.util;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;

public class UpdateAppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int progress = intent.getIntExtra(UpdateAppUtils.EXTRA_PROGRESS, 0);
        long id = intent.getLongExtra(UpdateAppUtils.EXTRA_DOWNLOAD_ID, -1);
        LogUtils.INSTANCE.i("UpdateAppReceiver", "download " + id + ": " + progress);
        if (progress == -1) {
            ToastUtil.show("新版本下载失败");
        } else if (progress == 100 && id != -1) {
            install(context, id);
        }
    }

    private void install(Context context, long id) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = manager == null ? null : manager.getUriForDownloadedFile(id);
        if (uri == null) {
            ToastUtil.show("新版本下载失败");
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(install);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show("无法安装新版本");
        }
    }
}
