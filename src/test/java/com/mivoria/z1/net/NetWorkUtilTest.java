package com.mivoria.z1.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
    }

    @Test
    public void getReachesTheCloudAndAnswersOnTheMainThread() {
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", "d1");
        params.put("deviceType", "001");
        cloud.deviceOrNew("d1");
        NetWorkUtil.instans().requestGetByAsy("subset/getLastStatus?", params, new NetWorkUtil.ReqCallBack() {
            @Override
            public void onSuccess(String respone) {
                thread.set(Thread.currentThread());
                answer.set(respone);
            }

            @Override
            public void onFail(String message) {
                answer.set("fail " + message);
            }
        });
        assertTrue(TestCloud.waitOnMain(() -> answer.get() != null));
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        assertTrue(answer.get(), answer.get().contains("\"flag\":1"));
        assertEquals("d1", cloud.lastRequest("subset/getLastStatus").query("deviceId"));
    }
}
