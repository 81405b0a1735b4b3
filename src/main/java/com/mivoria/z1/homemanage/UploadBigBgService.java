/*
 * A background service that uploads a list of image files for one house in a single request.
 * onStartCommand reads the file paths from the "data" extra and the house id from "parentId" and
 * hands them to startUpload. startUpload builds the upload URL from the stored tokenId and
 * sessionId and stops the service when the request either succeeds or fails.
 */
package com.mivoria.z1.homemanage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.List;

public class UploadBigBgService extends Service {
    private static final String TAG = "uploadImg";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LogUtils.INSTANCE.i(TAG, "ExampleService-onCreate");
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        LogUtils.INSTANCE.i(TAG, "ExampleService-onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.INSTANCE.i(TAG, "onStartCommand: start");
        // A null intent (sticky restart) or missing extras is treated as an empty list. The upload
        // starts only for a non-empty list; otherwise the service stops itself.
        List<String> filePaths = intent == null || intent.getExtras() == null ? null : (List<String>) intent.getExtras().get("data");
        String parentId = intent == null ? null : intent.getStringExtra("parentId");
        if (filePaths != null && filePaths.size() > 0) {
            LogUtils.INSTANCE.i("uploadLog","UploadHeadIconService onStartCommand()"+filePaths.size()+"---"+filePaths.get(0).toString());
            startUpload(filePaths, parentId);
        } else {
            stopSelf(startId);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpload(List<String> filePaths, String parentId) {
        StringBuffer sb = new StringBuffer();
        // With parentId "12", the URL becomes UPLOAD_HOUSE_PIC +
        // "houseId=12&housePicFile&tokenId=…&session=…". A token or session that was never stored
        // is sent as the literal text "null".
        sb.append(NetWorkUrl.UPLOAD_HOUSE_PIC);
        sb.append("houseId=" + parentId);
        sb.append("&housePicFile");
        sb.append("&tokenId=" + SharedpreferencesUtil.get("tokenId", "null"));
        sb.append("&session=" + SharedpreferencesUtil.get("sessionId", "null"));
        NetWorkUtil.instans().uploadImg(filePaths, sb.toString(),"2",new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("startUpload", "UploadHeadIconService onSuccess()123456789次"+respone);
                // Both callbacks call stopSelf, so each start of the service makes exactly one
                // upload attempt and no retry.
                stopSelf();
            }

            @Override
            public void onFail(String msg) {
                LogUtils.INSTANCE.i("startUpload", "UploadHeadIconService onSuccess()1234次"+ msg);
                stopSelf();
            }
        });
    }

}
