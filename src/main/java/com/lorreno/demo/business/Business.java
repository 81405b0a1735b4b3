/*
 * The app's camera business layer: one instance holds the user token of the camera account and
 * the channels of its cameras, and makes the camera platform's calls (through its open API SDK)
 * for the camera screens. Each call runs off the main thread and answers through the Handler the
 * caller gives: what 0 for success, any other value for a failure. The bind check, the Wi-Fi
 * hand-over and the binding answer with a RetObject in obj (resp holds the result, mMsg the
 * platform's text); the SMS calls answer with the error text itself in obj on failure. The
 * platform is reached at the host that init names, unless the "camera_server" setting names
 * another (runs and tests set it to the stand-in's, CameraCloud.HOST); a host that can't be
 * reached fails every call.
 */
package com.lorreno.demo.business;

import android.os.Handler;
import android.os.Message;

import com.common.openapi.CameraCloud;
import com.lorreno.demo.business.entity.ChannelInfo;
import com.lorreno.opensdk.api.bean.CheckDeviceBindOrNot;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Business {

    /** The setting that names the camera platform's host in place of the one init is given. */
    public static final String KEY_CAMERA_SERVER = "camera_server";

    /** What a platform call gives back: a code (0 success), the platform's text and the result. */
    public static class RetObject {
        public int mErrorCode;
        public String mMsg;
        public Object resp;
    }

    /** A call of the camera platform that may be refused. */
    private interface Call {
        Object run() throws CameraCloud.CloudException;
    }

    private static Business instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "camera-business");
        t.setDaemon(true);
        return t;
    });
    /** Channels already handed to screens, by UUID, so that their changes stay in one object. */
    private final Map<String, ChannelInfo> channels = new LinkedHashMap<>();
    private volatile String token = "";
    /** The platform's host that init was given, null before. */
    private volatile String host;

    private Business() {
    }

    public static synchronized Business getInstance() {
        if (instance == null) {
            instance = new Business();
        }
        return instance;
    }

    /** Sets the platform SDK up for the app (its id and secret) at the platform's host. */
    public void init(String appId, String appSecret, String host) {
        this.host = host;
    }

    /** The user token of the camera account signed in; the calls below act for that account. */
    public void setToken(String token) {
        this.token = token == null ? "" : token;
        synchronized (channels) {
            channels.clear();
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * The channel of the signed-in account's cameras with this UUID (the camera's serial, "-" and
     * the channel number), or null when the account has no such channel.
     */
    public ChannelInfo getChannel(String uuid) {
        synchronized (channels) {
            ChannelInfo known = channels.get(uuid);
            if (known != null) {
                return known;
            }
            try {
                for (CameraCloud.Camera camera : cloud().cameras(token)) {
                    String id = camera.sn + "-0";
                    if (!channels.containsKey(id)) {
                        ChannelInfo channel = new ChannelInfo();
                        channel.setUuid(id);
                        channel.setName(camera.channelName);
                        channel.setDeviceName(camera.channelName);
                        channel.setDeviceModel(camera.model);
                        channel.setDeviceCode(camera.sn);
                        channels.put(id, channel);
                    }
                }
            } catch (CameraCloud.CloudException e) {
                return null;
            }
            return channels.get(uuid);
        }
    }

    /** Sends an SMS code to the phone for signing in to the camera account. */
    public void getUserSms(final String phone, final Handler handler) {
        worker.execute(() -> {
            try {
                cloud().sendUserSms(phone);
                handler.obtainMessage(0).sendToTarget();
            } catch (CameraCloud.CloudException e) {
                handler.obtainMessage(1, e.getMessage()).sendToTarget();
            }
        });
    }

    /** Checks the phone's SMS code; on success the account's token becomes the one in use. */
    public void checkUserSms(final String phone, final String code, final Handler handler) {
        worker.execute(() -> {
            try {
                setToken(cloud().checkUserSms(phone, code));
                handler.obtainMessage(0).sendToTarget();
            } catch (CameraCloud.CloudException e) {
                handler.obtainMessage(1, e.getMessage()).sendToTarget();
            }
        });
    }

    /** Whether the camera of this serial is bound, and to this account: resp is the answer. */
    public void checkBindOrNot(final String sn, final Handler handler) {
        answer(handler, () -> {
            boolean[] bind = cloud().checkBind(token, sn);
            CheckDeviceBindOrNot.Response response = new CheckDeviceBindOrNot.Response();
            response.data = new CheckDeviceBindOrNot.ResponseData();
            response.data.isBind = bind[0];
            response.data.isMine = bind[1];
            return response;
        });
    }

    /** Gives the camera (reset, in pairing mode) the Wi-Fi network to join. */
    public void connectWifi(final String sn, final String ssid, final String password, final Handler handler) {
        answer(handler, () -> {
            cloud().connectWifi(sn, ssid, password);
            return sn;
        });
    }

    /** Binds an online camera to the account with its safety code; resp is the serial. */
    public void bindDevice(final String sn, final String code, final String model, final Handler handler) {
        answer(handler, () -> {
            cloud().bindDevice(token, sn, code, model);
            return sn;
        });
    }

    /** The platform at the host in use: the stand-in's, or none that can be reached. */
    private CameraCloud cloud() throws CameraCloud.CloudException {
        String where = SharedpreferencesUtil.get(KEY_CAMERA_SERVER, host == null ? "" : host);
        if (!CameraCloud.HOST.equals(where)) {
            throw new CameraCloud.CloudException("无法连接摄像头平台");
        }
        return CameraCloud.get();
    }

    private void answer(final Handler handler, final Call call) {
        worker.execute(() -> {
            RetObject ret = new RetObject();
            try {
                ret.resp = call.run();
                ret.mMsg = "success";
            } catch (CameraCloud.CloudException e) {
                ret.mErrorCode = 1;
                ret.mMsg = e.getMessage();
            }
            Message msg = handler.obtainMessage(ret.mErrorCode, ret);
            msg.sendToTarget();
        });
    }

    /** The camera of this channel, bound to the account signed in; refused when it is not. */
    private CameraCloud.Camera boundCamera(String uuid) throws CameraCloud.CloudException {
        ChannelInfo channel = getChannel(uuid);
        if (channel == null) {
            throw new CameraCloud.CloudException("设备不存在或未绑定到您的账号");
        }
        return cloud().boundCamera(token, channel.getDeviceCode());
    }

    /** Reads one value of the channel's camera: what 0 with the value in obj, or 1 with the text. */
    private interface Read {
        Object of(CameraCloud.Camera camera);
    }

    private void read(final String uuid, final Handler handler, final Read read) {
        worker.execute(() -> {
            try {
                Object value = read.of(boundCamera(uuid));
                Message msg = handler.obtainMessage(0, value);
                if (value instanceof Boolean) {
                    msg.arg1 = (Boolean) value ? 1 : 0;
                }
                msg.sendToTarget();
            } catch (CameraCloud.CloudException e) {
                handler.obtainMessage(1, e.getMessage()).sendToTarget();
            }
        });
    }

    /** The Wi-Fi network the channel's camera is on: obj is its name ("" while it has none). */
    public void currentDeviceWifi(final String uuid, final Handler handler) {
        read(uuid, handler, camera -> camera.ssid == null ? "" : camera.ssid);
    }

    /** Whether the camera's breathing light is on: arg1 1 for on, 0 for off. */
    public void breathingLightStatus(final String uuid, final Handler handler) {
        read(uuid, handler, camera -> camera.breathingLight);
    }

    /** Whether the camera's picture is turned upside down: arg1 1 for reversed, 0 for normal. */
    public void frameReverseStatus(final String uuid, final Handler handler) {
        read(uuid, handler, camera -> camera.frameReversed);
    }

    /** Whether the camera's alarm plan (motion watching) is on: arg1 1 for on, 0 for off. */
    public void getAlarmStatus(final String uuid, final Handler handler) {
        read(uuid, handler, camera -> camera.alarmPlan);
    }

    /** Switches the camera's alarm plan on or off; what 0 once done. */
    public void modifyAlarmStatus(final boolean enable, final String uuid, final Handler handler) {
        read(uuid, handler, camera -> camera.alarmPlan = enable);
    }

    /** Turns the camera's breathing light "on" or "off"; any other word is refused. */
    public void modifyBreathingLight(final String status, final String uuid, final Handler handler) {
        choose(status, "on", "off", uuid, handler, (camera, on) -> camera.breathingLight = on);
    }

    /** Shows the camera's picture "reverse" (upside down) or "normal"; any other word is refused. */
    public void modifyFrameReverseStatus(final String status, final String uuid, final Handler handler) {
        choose(status, "reverse", "normal", uuid, handler, (camera, reverse) -> camera.frameReversed = reverse);
    }

    /** Sets a two-way setting of the camera from one of its two words. */
    private interface Setting {
        void to(CameraCloud.Camera camera, boolean first);
    }

    private void choose(final String word, final String first, final String second, final String uuid,
                        final Handler handler, final Setting set) {
        if (!first.equals(word) && !second.equals(word)) {
            worker.execute(() -> handler.obtainMessage(1, "参数错误").sendToTarget());
            return;
        }
        read(uuid, handler, camera -> {
            set.to(camera, first.equals(word));
            return first.equals(word);
        });
    }

    /**
     * The channels of every camera on the signed-in account (one a camera): resp is the list, the
     * same ChannelInfo objects that getChannel hands out.
     */
    public void getChannelList(final Handler handler) {
        answer(handler, () -> {
            List<ChannelInfo> list = new ArrayList<>();
            for (CameraCloud.Camera camera : cloud().cameras(token)) {
                ChannelInfo channel = getChannel(camera.sn + "-0");
                if (channel != null) {
                    list.add(channel);
                }
            }
            return list;
        });
    }
}
