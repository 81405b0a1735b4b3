/*
 * Uploads a list of files for a message in the background whenever the service is started with an
 * Intent carrying a "data" list and a "messageId" string. onStartCommand reads these extras and
 * passes them to startUpload. startUpload builds the query URL and hands the list to
 * NetWorkUtil.uploadImg. The callback stops the service once the upload reports back. Binding is
 * not supported, since onBind returns null.
 */
package com.mivoria.z1.baiduai;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.List;

public class UploadVoiceService extends Service {

    private static final String TAG = "uploadVoice";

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
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.INSTANCE.i(TAG, "onStartCommand: start");
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        // The "data" extra is cast to List<String> without a type check, and the upload only
        // starts when that list is non-null and non-empty.
        List<String> list = (List<String>) intent.getExtras().get("data");
        if (list != null && list.size() > 0)
            LogUtils.INSTANCE.i("devtag", "UploadHeadIconService onStartCommand()" + list.size() + "---" + list.get(0).toString());

        String messageId = intent.getStringExtra("messageId");

        if (list != null && list.size() > 0)
            startUpload(list, messageId);
        // The return mode comes from the base Service, so this class sets no restart policy of its
        // own.
        return super.onStartCommand(intent, flags, startId);
    }

    private void startUpload(final List<String> list, String messageId) {
        // For messageId "7" the URL becomes UPLOAD_VOICE followed by
        // "messageId=7&voiceFile&tokenId=<t>&session=<s>", where the stored tokenId and sessionId
        // are read with the string "null" as their default.
        StringBuffer sbOperationUrl = new StringBuffer();
        sbOperationUrl.append(NetWorkUrl.UPLOAD_VOICE)
                .append("messageId=" + messageId)
                .append("&voiceFile")
                .append("&tokenId=" + SharedpreferencesUtil.get("tokenId", "null"))
                .append("&session=" + SharedpreferencesUtil.get("sessionId", "null"));

        NetWorkUtil.instans().uploadImg(list, sbOperationUrl.toString(), "3", new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                LogUtils.INSTANCE.i("startUpload", "UploadHeadIconService onSuccess()123456789次" + respone);
                // The service stops itself after either outcome, so each start runs a single
                // upload.
                stopSelf();
            }

            @Override
            public void onFail(String message) {
                LogUtils.INSTANCE.i("startUpload", "UploadHeadIconService onSuccess()1234次" + message);
                stopSelf();
            }
        });
    }
}
