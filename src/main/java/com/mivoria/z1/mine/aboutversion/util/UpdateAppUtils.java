/*
 * The app's own update: compares the newest version the server names with the installed one and,
 * when the server's is newer, asks the user whether to update. Built with from(activity) and the
 * setters, then update(how): how 1 is the automatic check, silent when there is nothing new; how 2
 * is the one the user asked for, which says so when the app is already the newest. The update is
 * fetched as downloadBy says: DOWNLOAD_BY_APP downloads the package with the system's download
 * service (an address that is not an .apk, such as a store page, opens in the browser instead),
 * reporting progress as DifferConstans.TEPRINCIPLE_UPDATE broadcasts to this app (extras
 * "progress", 0 to 100 or -1 for a failure, and "downloadId") for UpdateAppReceiver, which installs
 * the finished package; DOWNLOAD_BY_BROWSER opens the address in the browser. A forced update
 * cannot be dismissed: refusing it closes the screen.
 */
package com.mivoria.z1.mine.aboutversion.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.mivoria.z1.R;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.mine.aboutversion.customview.ConfirmDialog;
import com.mivoria.z1.utils.AppGenerUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.ToastUtil;

import java.util.Locale;

public class UpdateAppUtils {
    /** Compare the version names (the server names its version by name). */
    public static final int CHECK_BY_VERSION_NAME = 1001;
    public static final int DOWNLOAD_BY_APP = 1003;
    public static final int DOWNLOAD_BY_BROWSER = 1004;
    public static final String EXTRA_PROGRESS = "progress";
    public static final String EXTRA_DOWNLOAD_ID = "downloadId";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final long POLL_MS = 500;

    private final Activity activity;
    private int checkBy = CHECK_BY_VERSION_NAME;
    private String serverVersionName = "";
    private String apkPath = "";
    private int downloadBy = DOWNLOAD_BY_APP;
    private boolean isForce;

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    public UpdateAppUtils checkBy(int checkBy) {
        this.checkBy = checkBy;
        return this;
    }

    public UpdateAppUtils serverVersionName(String serverVersionName) {
        this.serverVersionName = serverVersionName == null ? "" : serverVersionName;
        return this;
    }

    public UpdateAppUtils apkPath(String apkPath) {
        this.apkPath = apkPath == null ? "" : apkPath;
        return this;
    }

    public UpdateAppUtils downloadBy(int downloadBy) {
        this.downloadBy = downloadBy;
        return this;
    }

    public UpdateAppUtils isForce(boolean isForce) {
        this.isForce = isForce;
        return this;
    }

    /**
     * Whether the server's version is newer than the local one, comparing the numbers of the two
     * names in turn ("2.10.0" is newer than "2.9.3"; a missing number counts as 0). A name
     * without numbers is never newer.
     */
    public static boolean isUpdate(String serverVersion, String localVersion) {
        String[] server = numbers(serverVersion);
        String[] local = numbers(localVersion);
        if (server.length == 0) {
            return false;
        }
        for (int i = 0; i < Math.max(server.length, local.length); i++) {
            long s = i < server.length ? parse(server[i]) : 0;
            long l = i < local.length ? parse(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    private static String[] numbers(String version) {
        if (version == null) {
            return new String[0];
        }
        String trimmed = version.replaceAll("^[^0-9]+|[^0-9]+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("[^0-9]+");
    }

    private static long parse(String number) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param how 1 for the automatic check, 2 when the user asked
     */
    public void update(int how) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String local = AppGenerUtil.getVersionName(activity);
        if (checkBy != CHECK_BY_VERSION_NAME) {
            LogUtils.INSTANCE.i("UpdateAppUtils", "check " + checkBy + " compares the version names");
        }
        if (!isUpdate(serverVersionName, local)) {
            if (how == 2) {
                ToastUtil.show("当前已是最新版本");
            }
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(activity, position -> {
            if (position == 1) {
                download();
            } else if (isForce) {
                activity.finish();
            }
        });
        dialog.setContent(String.format(Locale.getDefault(), "发现新版本V%s，是否更新？", serverVersionName));
        dialog.setSureBtn("立即更新");
        dialog.setCancleBtn(isForce ? "退出" : "以后再说");
        dialog.setCancelable(!isForce);
        dialog.show();
    }

    private void download() {
        if (TextUtils.isEmpty(apkPath)) {
            ToastUtil.show("下载地址无效");
            return;
        }
        Uri uri = Uri.parse(apkPath);
        boolean isApk = uri.getPath() != null && uri.getPath().toLowerCase(Locale.ROOT).endsWith(".apk");
        if (downloadBy == DOWNLOAD_BY_BROWSER || !isApk) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                ToastUtil.show("没有可以打开下载地址的应用");
            }
            return;
        }
        final Context context = activity.getApplicationContext();
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            ToastUtil.show("下载失败");
            return;
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(context.getString(R.string.app_name) + " V" + serverVersionName);
        request.setMimeType(APK_TYPE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
                "update_" + serverVersionName + ".apk");
        final long id = manager.enqueue(request);
        ToastUtil.show("正在下载新版本");
        Thread poll = new Thread(() -> followDownload(context, manager, id), "UpdateAppUtils");
        poll.setDaemon(true);
        poll.start();
    }

    /** Reports the download's progress until it succeeds or fails. */
    private static void followDownload(Context context, DownloadManager manager, long id) {
        int lastProgress = -2;
        while (true) {
            int progress;
            try (Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id))) {
                if (cursor == null || !cursor.moveToFirst()) {
                    progress = -1;
                } else {
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    long done = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        progress = 100;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        progress = -1;
                    } else {
                        progress = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    }
                }
            } catch (RuntimeException e) {
                progress = -1;
            }
            if (progress != lastProgress) {
                lastProgress = progress;
                Intent intent = new Intent(DifferConstans.TEPRINCIPLE_UPDATE);
                intent.setPackage(context.getPackageName());
                intent.putExtra(EXTRA_PROGRESS, progress);
                intent.putExtra(EXTRA_DOWNLOAD_ID, id);
                context.sendBroadcast(intent);
            }
            if (progress == 100 || progress == -1) {
                return;
            }
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
