/*
 * Exercises each request method of NetWorkUtil, its upload and download, and its virtual home,
 * against the cloud that TestCloud points the app at. Every test hands over a callback, mostly an
 * Answer, and waits on the main looper until it has been called. It then checks what the cloud
 * recorded and on which thread the callback ran. Login values come from SharedpreferencesUtil,
 * saved in setUp. The virtual home is switched on by a houseId in the SPUtils store named hilight,
 * which tearDown clears. The virtual home tests also listen on the default EventBus for
 * AppControlEvent posts.
 */
package com.mivoria.z1.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.database.entity.entity4.HomeListEntity;
import com.mivoria.z1.difference.DifferConstans;
import com.mivoria.z1.utils.SharedpreferencesUtil;
import com.mivoria.z1.utils.VirtualHouseUtils;

import de.greenrobot.event.EventBus;

import kotlin.Unit;
import kotlinx.coroutines.Job;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {
    /** The house id that VirtualHouseUtils.isVirtualHome() looks for. */
    private static final String VIRTUAL_HOUSE_ID = "26a7a2e9fff8ce3e660ca6e495af977z";
    /** What the request methods hand back for a listed path in the virtual home. */
    private static final String VIRTUAL_ANSWER = "{\"code\":10029,\"flag\":10029,\"msg\":\"\"}";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private CloudStandIn cloud;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        // The form posts below are checked to carry these values as tokenId and session.
        SharedpreferencesUtil.save("tokenId", "token-1");
        SharedpreferencesUtil.save("sessionId", "session-1");
    }

    @After
    public void tearDown() {
        // SPUtils keeps its store for the whole JVM: leave the real home selected.
        SPUtils.getInstance("hilight").remove("houseId");
    }

    @Test
    public void getReachesTheCloudAndAnswersOnTheMainThread() {
        AtomicReference<String> answer = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", "d1");
        params.put("deviceType", "001");
        // Makes sure the cloud holds a device d1, so the status query is about a known device.
        cloud.deviceOrNew("d1");
        // The path keeps its trailing ?, and the params show up in the query string the cloud
        // records.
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
        // The success callback must run on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        // The reply itself is the assertion message, so a failure shows what came back.
        assertTrue(answer.get(), answer.get().contains("\"flag\":1"));
        assertEquals("d1", cloud.lastRequest("subset/getLastStatus").query("deviceId"));
    }

    @Test
    public void formPostUnderApiReachesTheCloudAndAnswersOnTheMainThread() {
        // As DeviceCollectCheckBox collects a device.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", "d2");
        // Space, & and = in one value check the form encoding: the cloud must read the value back
        // whole.
        params.put("deviceModel", "m 1&2=3");
        params.put("deviceType", "001");
        params.put("houseId", "h1");
        params.put("open", "true");
        Answer answer = new Answer();

        NetWorkUtil.instans().requestPostByAsynewApi("collectdevice/open?", params, answer);

        assertTrue(TestCloud.waitOnMain(answer::arrived));
        CloudStandIn.Request request = cloud.lastRequest("collectdevice/open");
        // A POST under the api prefix, with tokenId and session added to the form from the values
        // saved in setUp.
        assertEquals("POST", request.method);
        assertEquals("api", request.prefix);
        assertEquals("m 1&2=3", request.form("deviceModel"));
        assertEquals("token-1", request.form("tokenId"));
        assertEquals("session-1", request.form("session"));
        // The collect flag on the cloud's device shows that the call took effect, not only that it
        // arrived.
        assertTrue(cloud.device("d2").collect);
        // The callback gets the reply body exactly, and gets it on the main thread.
        answer.assertSucceededOnMain(request.reply().bodyText());
    }

    @Test
    public void formPostUnderYszReachesTheCloudAndAnswersOnTheMainThread() {
        // As DeviceConnectActivity binds a device.
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", "d3");
        params.put("name", "hall light & fan");
        Answer answer = new Answer();

        NetWorkUtil.instans().requestPostByAsynew("online/addBindDevices?", params, answer);

        assertTrue(TestCloud.waitOnMain(answer::arrived));
        CloudStandIn.Request request = cloud.lastRequest("online/addBindDevices");
        assertEquals("POST", request.method);
        // This method posts under ysz plus the version constant instead of api.
        assertEquals("ysz/" + DifferConstans.VERSION_S, request.prefix);
        assertEquals("hall light & fan", request.form("name"));
        assertEquals("session-1", request.form("session"));
        answer.assertSucceededOnMain(request.reply().bodyText());
    }

    @Test
    public void jsonBodyPostReachesTheCloudAndAnswersOnTheMainThread() {
        // As ConfirmNameDialogUtil renames a device.
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", "d4");
        params.put("deviceModel", "0");
        params.put("deviceType", "003");
        params.put("ziId", "z1");
        params.put("name", "desk lamp");
        Answer answer = new Answer();

        // Params and body travel apart: the body stays the given {}, yet the device is renamed,
        // and session is read from the query string.
        NetWorkUtil.instans().requestPostByAsyBody("subset/modify?", params, "{}", answer);

        assertTrue(TestCloud.waitOnMain(answer::arrived));
        CloudStandIn.Request request = cloud.lastRequest("subset/modify");
        assertEquals("POST", request.method);
        assertEquals("api", request.prefix);
        // The content type is the assertion message, so a mismatch shows what was sent.
        assertTrue(request.contentType, request.contentType.startsWith("application/json"));
        assertEquals("{}", request.body);
        assertEquals("session-1", request.query("session"));
        assertEquals("desk lamp", cloud.device("d4").fields.get("name"));
        answer.assertSucceededOnMain(request.reply().bodyText());
        assertEquals(1, JSON.parseObject(answer.success.get()).getIntValue("flag"));
    }

    @Test
    public void uploadReachesTheCloudAndItsAnswerReachesTheCallback() throws Exception {
        File picture = temp.newFile("head.png");
        byte[] bytes = new byte[3000];
        // A seeded Random gives the same bytes on every run.
        new java.util.Random(7).nextBytes(bytes);
        Files.write(picture.toPath(), bytes);
        Answer answer = new Answer();

        // As UploadHeadIconService uploads a head picture (tag "1").
        NetWorkUtil.instans().uploadImg(Collections.singletonList(picture.getPath()),
                cloud.baseUrl() + "api/user/upload?parentId=u1&type=avatar&avatar&tokenId=token-1&session=session-1",
                "1", answer);

        assertTrue(TestCloud.waitOnMain(answer::arrived));
        assertNull(answer.failure.get());
        // The cloud keeps the part it received: field, file name, content type and all 3000 bytes
        // must match what was sent.
        CloudStandIn.StoredFile stored = cloud.files().get(0);
        assertEquals("avatar", stored.field);
        assertEquals("head.png", stored.fileName);
        assertEquals("image/png", stored.contentType);
        assertArrayEquals(bytes, stored.bytes);
        // The success text is the body of the upload reply; the thread of this callback is not
        // checked.
        assertEquals(cloud.lastRequest("user/upload").reply().bodyText(), answer.success.get());
    }

    @Test
    public void downloadReachesTheCloudAndHandsTheBodyToTheCallback() {
        byte[] firmware = new byte[5000];
        new java.util.Random(11).nextBytes(firmware);
        // A route answering with raw bytes rather than JSON shows that the download passes the
        // body through untouched.
        cloud.route("test/firmware", r -> new CloudStandIn.Reply(200, "application/octet-stream", firmware));
        AtomicReference<byte[]> body = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();

        // SolidVersionActivity reads the body inside onSuccess, off the main thread.
        NetWorkUtil.instans().downloadFile(cloud.baseUrl() + "api/test/firmware?v=2", new NetWorkUtil.ReqCallBackOta() {
            @Override
            public void onSuccess(Response respone) {
                try {
                    // Only a 200 body counts; any other code yields an empty array, which the byte
                    // comparison below rejects.
                    body.set(respone.code() == 200 ? respone.body().bytes() : new byte[0]);
                } catch (Exception e) {
                    failure.set(e.toString());
                }
            }

            @Override
            public void onFail(String message) {
                failure.set(message);
            }
        });

        // Waits for either outcome, so a failure ends the wait instead of running it to its limit.
        assertTrue(TestCloud.waitOnMain(() -> body.get() != null || failure.get() != null));
        assertNull(failure.get());
        assertArrayEquals(firmware, body.get());
        // The query string of the given URL reaches the cloud unchanged.
        assertEquals("2", cloud.lastRequest("test/firmware").query("v"));
    }

    @Test
    public void aReplyThatIsNotJsonReachesNoCallback() {
        Answer answer = new Answer();

        // test/notjson gets a reply that is not JSON; the returned Job tells when the request is
        // done.
        Job job = NetWorkUtil.instans().requestGetByAsy("test/notjson?", new HashMap<>(), answer);

        // A JSON reply would be handed to the main thread before the request's job completes.
        assertTrue(TestCloud.waitOnMain(job::isCompleted));
        // Flushes anything already posted to the main thread, so a stray callback would show
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The request did reach the cloud, so the silence comes from the reply.
        assertNotNull(cloud.lastRequest("test/notjson"));
        assertFalse(answer.arrived());
    }

    @Test
    public void anUnreachableCloudReachesOnFail() throws Exception {
        File picture = temp.newFile("house.png");
        // Ports and base URL are read before stopping, so the cloud can come back on the same ones
        // and the URLs below still point at it.
        int httpPort = cloud.httpPort();
        int tcpPort = cloud.tcpPort();
        String base = cloud.baseUrl();
        Answer get = new Answer();
        Answer postApi = new Answer();
        Answer postYsz = new Answer();
        Answer postBody = new Answer();
        Answer upload = new Answer();
        AtomicReference<String> download = new AtomicReference<>();
        // With the cloud stopped, every method below has to fail at the connection.
        cloud.stop();
        try {
            NetWorkUtil net = NetWorkUtil.instans();
            net.requestGetByAsy("subset/getLastStatus?", new HashMap<>(), get);
            net.requestPostByAsynewApi("collectdevice/open?", new HashMap<>(), postApi);
            net.requestPostByAsynew("online/addBindDevices?", new HashMap<>(), postYsz);
            net.requestPostByAsyBody("subset/modify?", new HashMap<>(), "{}", postBody);
            net.uploadImg(Collections.singletonList(picture.getPath()), base + "api/user/upload?houseId=h1", "2", upload);
            net.downloadFile(base + "api/file/download?id=1", new NetWorkUtil.ReqCallBackOta() {
                @Override
                public void onSuccess(Response respone) {
                    download.set("success " + respone.code());
                }

                @Override
                public void onFail(String message) {
                    download.set("fail " + message);
                }
            });

            assertTrue(TestCloud.waitOnMain(() -> get.arrived() && postApi.arrived() && postYsz.arrived()
                    && postBody.arrived() && upload.arrived() && download.get() != null));
        } finally {
            // Restarts the cloud even when the wait above fails.
            cloud.start(httpPort, tcpPort);
        }
        // The four request methods must report failure on the main thread; upload and download are
        // checked only for a failure message.
        get.assertFailedOnMain();
        postApi.assertFailedOnMain();
        postYsz.assertFailedOnMain();
        postBody.assertFailedOnMain();
        assertNotNull(upload.failure.get());
        assertTrue(download.get(), download.get().startsWith("fail "));
    }

    @Test
    public void serverFailuresAreToastedExceptOnTheQuietPathsAndFlags() {
        // A route replying with this flag and a message; the test expects no toast for it.
        cloud.route("test/quietFlag", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 0x3eb);
            m.put("msg", "quiet flag");
            return CloudStandIn.Reply.json(m);
        });
        NetWorkUtil net = NetWorkUtil.instans();
        HashMap<String, String> search = new HashMap<>();
        search.put("type", "301");
        Answer lastStatus = new Answer();
        Answer quietFlag = new Answer();
        Answer searchGateways = new Answer();
        net.requestGetByAsy("subset/getLastStatus?", params("deviceId", "unknown"), lastStatus);
        net.requestPostByAsynewApi("test/quietFlag?", new HashMap<>(), quietFlag);
        net.requestGetByAsy("subset/search?", search, searchGateways);
        assertTrue(TestCloud.waitOnMain(() -> lastStatus.arrived() && quietFlag.arrived() && searchGateways.arrived()));
        // None of the three replies may raise a toast; ShadowToast counts every toast shown during
        // this test.
        assertEquals(0, ShadowToast.shownToastCount());

        Answer collect = new Answer();
        // collectdevice/open with no params is refused, and this refusal is toasted with the
        // cloud's message.
        net.requestPostByAsynewApi("collectdevice/open?", new HashMap<>(), collect);
        assertTrue(TestCloud.waitOnMain(collect::arrived));
        assertEquals(1, ShadowToast.shownToastCount());
        // The toast's own view holds the text in the standard android message TextView.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("deviceId missing", text.getText().toString());
    }

    @Test
    public void theVirtualHomeAnswersItsListedPathsWithoutTheNetwork() {
        // This houseId switches the virtual home on; tearDown removes it again.
        SPUtils.getInstance("hilight").put("houseId", VIRTUAL_HOUSE_ID);
        NetWorkUtil net = NetWorkUtil.instans();
        Answer detail = new Answer();
        Answer lastStatus = new Answer();
        Answer postApi = new Answer();
        Answer postYsz = new Answer();
        Answer postBody = new Answer();
        Answer unlisted = new Answer();

        net.requestGetByAsy("subset/getDetail?", params("deviceId", "v1"), detail);
        net.requestGetByAsy("subset/getLastStatus?", params("deviceId", "v1"), lastStatus);
        net.requestPostByAsynewApi("house/setDefaultHouse?", params("houseId", VIRTUAL_HOUSE_ID), postApi);
        // This path has no trailing ?, and it is still answered as a listed path.
        net.requestPostByAsynew("zidevice/getUserDevices4SimpleInfo", params("houseId", VIRTUAL_HOUSE_ID), postYsz);
        net.requestPostByAsyBody("subset/getDetail?", new HashMap<>(), "{}", postBody);
        // collectdevice/open is not on the virtual home's list, so it goes to the cloud as usual.
        net.requestPostByAsynewApi("collectdevice/open?", params("deviceId", "v1"), unlisted);

        assertTrue(TestCloud.waitOnMain(() -> detail.arrived() && lastStatus.arrived() && postApi.arrived()
                && postYsz.arrived() && postBody.arrived() && unlisted.arrived()));
        detail.assertSucceededOnMain(VIRTUAL_ANSWER);
        postApi.assertSucceededOnMain(VIRTUAL_ANSWER);
        postYsz.assertSucceededOnMain(VIRTUAL_ANSWER);
        postBody.assertSucceededOnMain(VIRTUAL_ANSWER);
        // Comparing the reply with itself checks only that it succeeded on the main thread; its
        // content is a status built without the network, read next.
        lastStatus.assertSucceededOnMain(lastStatus.success.get());
        assertEquals("0", JSON.parseObject(lastStatus.success.get()).getJSONObject("data").getString("openFlag"));
        List<String> reached = new ArrayList<>();
        for (CloudStandIn.Request r : cloud.requests()) {
            reached.add(r.path);
        }
        // Of the six requests, only the unlisted one reached the cloud.
        assertEquals(Collections.singletonList("collectdevice/open"), reached);
    }

    @Test
    public void theVirtualHomeSimulatesDeviceControlAsStatusEvents() {
        SPUtils.getInstance("hilight").put("houseId", VIRTUAL_HOUSE_ID);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // Each control is awaited before the next, so the events arrive in call order.
            control("v7", "open");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 1));
            control("v7", "poweroff");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 2));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        List<String> openFlags = new ArrayList<>();
        for (String msg : events.appControl) {
            JSONObject context = JSON.parseObject(msg).getJSONObject("context");
            assertEquals("v7", context.getString("deviceId"));
            openFlags.add(context.getJSONObject("lastInfo").getString("openFlag"));
        }
        // open sets lastInfo.openFlag to 1 and poweroff sets it to 0, all without the network.
        assertEquals(Arrays.asList("1", "0"), openFlags);
        assertTrue(cloud.requests().isEmpty());
    }

    @Test
    public void virtualCurtainLockAndFloorHeatingStatusIsJsonWithOrWithoutAValue()
            throws Exception {
        SPUtils.getInstance("hilight").put("houseId", VIRTUAL_HOUSE_ID);
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            // One at a time: each control's event is posted from its own request coroutine.
            control("v17", "017", "open", "{}");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 1));
            control("v8", "008", "open", "{}");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 2));
            control("v9", "009", "open", "{}");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 3));
            // A body carrying a value must still give valid JSON, with the value appearing as
            // brightness.
            control("v8", "008", "open", "{\"value\":\"50\"}");
            assertTrue(TestCloud.waitOnMain(() -> events.appControl.size() == 4));
        } finally {
            EventBus.getDefault().unregister(events);
        }
        List<String> devices = new ArrayList<>();
        for (String msg : events.appControl) {
            // read strictly, as any JSON reader must (fastjson would let a stray comma by)
            devices.add(new Gson().getAdapter(JsonElement.class).fromJson(msg).getAsJsonObject()
                    .get("deviceIds").getAsString());
        }
        // The order matches the calls because each was awaited in turn.
        assertEquals(Arrays.asList("v17", "v8", "v9", "v8"), devices);
        // Only the fourth event, whose body carried value 50, is checked for brightness.
        assertEquals("50", JSON.parseObject(events.appControl.get(3)).getString("brightness"));
        assertTrue(cloud.requests().isEmpty());
    }

    @Test
    public void virtualHouseUtilsReadsItsAssetsOntoTheMainThread() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Map<String, String> texts = new java.util.concurrent.ConcurrentHashMap<>();
        List<Thread> threads = new CopyOnWriteArrayList<>();
        // Each of the four readers calls back with the text it read; keep records that text and
        // the calling thread.
        VirtualHouseUtils.INSTANCE.getVirtualHouseData(context, s -> keep(texts, threads, "house", s));
        VirtualHouseUtils.INSTANCE.getVirtualDevicesData(context, s -> keep(texts, threads, "devices", s));
        VirtualHouseUtils.INSTANCE.getVirtualHouseScene(context, s -> keep(texts, threads, "scenes", s));
        VirtualHouseUtils.INSTANCE.getVirtualSceneDetail(context, s -> keep(texts, threads, "sceneDetail", s));

        // Waits for all four, keyed by name, since the callbacks may come in any order.
        assertTrue(TestCloud.waitOnMain(() -> texts.size() == 4));
        for (Thread thread : threads) {
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
        // As the home lists (MainFragment5/6, NewChatFragment) add the virtual house: it must be
        // the house that isVirtualHome() recognises.
        HomeListEntity.DataBean house = JSON.parseObject(texts.get("house"), HomeListEntity.DataBean.class);
        assertEquals(VIRTUAL_HOUSE_ID, house.getId());
        // getVirtualHomeInfo must agree with the house read from the asset.
        assertEquals(VirtualHouseUtils.INSTANCE.getVirtualHomeInfo().getId(), house.getId());
        // The other three texts are only checked for their data arrays.
        assertNotNull(JSON.parseObject(texts.get("devices")).getJSONArray("data"));
        assertNotNull(JSON.parseObject(texts.get("scenes")).getJSONArray("data"));
        assertNotNull(JSON.parseObject(texts.get("sceneDetail")).getJSONObject("data").getJSONArray("modeAiDevices"));
    }

    /**
     * Returns Unit.INSTANCE because the readers take Kotlin functions, which must return Unit when
     * called from Java.
     */
    private static Unit keep(Map<String, String> texts, List<Thread> threads, String name, String text) {
        threads.add(Thread.currentThread());
        texts.put(name, text);
        return Unit.INSTANCE;
    }

    private static void control(String deviceId, String oper) {
        // As MovieCameraFragment controls a sub-device.
        control(deviceId, "003", oper, "{}");
    }

    private static void control(String deviceId, String deviceType, String oper, String body) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isVirtual", true);
        params.put("deviceId", deviceId);
        params.put("deviceType", deviceType);
        params.put("oper", oper);
        // The callback is ignored; the outcome is read from the EventBus events instead.
        NetWorkUtil.instans().requestPostByAsyBody("subset/control?", params, body, new Answer());
    }

    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /** Receives the EventBus events that the virtual home posts. */
    public static final class Events {
        /**
         * A CopyOnWriteArrayList, since events are added from request coroutines while the test
         * reads the list on the main thread.
         */
        final List<String> appControl = new CopyOnWriteArrayList<>();

        /**
         * EventBus 2 finds this handler by its onEvent name and parameter type, so both must stay
         * as they are.
         */
        public void onEvent(AppControlEvent event) {
            appControl.add(event.getMsg());
        }
    }

    /** Records what reached a ReqCallBack, and on which thread. */
    private static final class Answer implements NetWorkUtil.ReqCallBack {
        final AtomicReference<String> success = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();
        /**
         * Volatile, like the atomics, so a callback on another thread is seen by the waiting test.
         */
        volatile Thread thread;

        @Override
        public void onSuccess(String respone) {
            thread = Thread.currentThread();
            success.set(respone);
        }

        @Override
        public void onFail(String message) {
            thread = Thread.currentThread();
            failure.set(message);
        }

        /**
         * True once either callback has run.
         */
        boolean arrived() {
            return success.get() != null || failure.get() != null;
        }

        void assertSucceededOnMain(String expected) {
            assertNull(failure.get());
            assertEquals(expected, success.get());
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }

        void assertFailedOnMain() {
            assertNull(success.get());
            assertNotNull(failure.get());
            assertEquals(Looper.getMainLooper().getThread(), thread);
        }
    }
}
