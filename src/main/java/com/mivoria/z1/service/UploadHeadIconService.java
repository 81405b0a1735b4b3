/*
 * Uploads a list of picked image files to the server each time the service is started, then stops
 * itself. onStartCommand reads the file paths, a parent id and an optional TAG extra. startUpload
 * builds a query URL whose endpoint and type depend on picTag and appends the stored tokenId and
 * sessionId. The result arrives asynchronously through a NetWorkUtil callback. For tag "1" it
 * clears the saved usericon value; for tag "4" it parses the reply and posts its data on EventBus.
 * Success and failure both end in stopSelf once no other upload is pending.
 */
package com.mivoria.z1.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.database.entity.EventBusEntity;
import com.mivoria.z1.database.entity.SimpleEntty;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.net.NetWorkUtil;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadHeadIconService extends Service {

    private static final String TAG = "uploadImg";
    /**
     * @Fields picTag : 上传类型（1 头像上传 ，4 发送给客服图片，通过不同协议区分）
     */
    private String picTag = "1";
    /**
     * @Fields picPosition : 上传参数
     */
    private String picPosition = "0";
    private final AtomicInteger pendingUploads = new AtomicInteger(0);

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is handed out.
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
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The unchecked cast assumes the "data" extra holds a list of path strings.
        List<String> uploadPathList = (List<String>) intent.getExtras().get("data");
        String parentId = intent.getStringExtra("parentId");
        if (intent.getStringExtra("TAG") != null) {
            // picTag is a field, so a start without a TAG extra reuses the tag left by the
            // previous start; it is "1" only until some intent sets another value.
            picTag = intent.getStringExtra("TAG");
        }
        // A null or empty list starts no upload, and since stopSelf is never reached on this path,
        // the service keeps running.
        if (uploadPathList != null && uploadPathList.size() > 0) {
            LogUtils.INSTANCE.i("gaojie", "UploadHeadIconService onStartCommand()" + uploadPathList.size() + "---" + uploadPathList.get(0).toString());
            startUpload(uploadPathList, parentId, intent);
        }
        // The base implementation also calls onStart, which logs again, and returns the platform's
        // default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * @param path 要上传的文件
     * @return void 返回类型
     * @Title: startUpload
     * @Description: 开始上传
     */
    private void startUpload(List<String> path, String parentId, final Intent intent) {
        // Example: with tag "4" and parentId "7" the URL becomes FEEDBACK_UPLOAD +
        // "parentId=7&type=attachment&attachment&tokenId=…&session=…".
        StringBuffer uploadUrl = new StringBuffer();
        if (picTag.equals("1")) {
            // 1 头像上传
            uploadUrl.append(NetWorkUrl.ADD_TALK_IMG);
            uploadUrl.append("parentId=" + parentId);
            uploadUrl.append("&type=" + "avatar");
            uploadUrl.append("&" + "avatar");

        } else if (picTag.equals("4")) {
            // 4 发送给客服图片
            uploadUrl.append(NetWorkUrl.FEEDBACK_UPLOAD);
            uploadUrl.append("parentId=" + parentId);
            uploadUrl.append("&type=" + "attachment");
            uploadUrl.append("&" + "attachment");

        }
        // If a preference is missing, the literal text "null" is used, so both keys are always
        // present in the URL.
        uploadUrl.append("&" + "tokenId=" + SharedpreferencesUtil.get("tokenId", "null"));
        uploadUrl.append("&" + "session=" + SharedpreferencesUtil.get("sessionId", "null"));
        // The callback reads a copy of picTag taken here, so a later start with a different TAG
        // does not change which branch runs.
        final String uploadTag = picTag;
        pendingUploads.incrementAndGet();
        NetWorkUtil.instans().uploadImg(path, uploadUrl.toString(), picTag,
                new NetWorkUtil.ReqCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        LogUtils.INSTANCE.i("gaojie", "UploadHeadIconService onSuccess()"
                                + "123456789" + "次" + result);
                        if (uploadTag.equals("1")) {
                            SharedpreferencesUtil.save("usericon", "");
                        } else if (uploadTag.equals("4")) {
                            SimpleEntty user = JSON.parseObject(result, SimpleEntty.class);
                            // "mDatas" is read from the intent captured at start and unboxed to
                            // int. Either value posts the same event: the reply's data followed by
                            // ";".
                            int type = (int) intent.getExtras().get("mDatas");
                            if (1 == type) {
                                EventBus.getDefault().post(new EventBusEntity(user.getData() + ";"));
                            } else {
                                EventBus.getDefault().post(new EventBusEntity(user.getData() + ";"));
                            }
                        }
                        // Stopping once no upload is pending means every new upload needs a fresh
                        // start of the service.
                        if (pendingUploads.decrementAndGet() == 0) {
                            UploadHeadIconService.this.stopSelf();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        LogUtils.INSTANCE.i("gaojie", "UploadHeadIconService onSuccess()"
                                + "1234" + "次" + error);
                        // Failure is only logged; the upload is not retried before the service
                        // stops.
                        if (pendingUploads.decrementAndGet() == 0) {
                            UploadHeadIconService.this.stopSelf();
                        }
                    }
                });
    }

}
