// Stand-in for the camera platform's open API SDK (com.common.openapi), which no registry serves:
// the camera platform as the app's camera business layer (com.lorreno.demo.business.Business)
// sees it. It is a plain camera cloud in memory with no cameras until the app binds one through
// it: a phone number gets an SMS code, and that code signs the phone's account in (a user token);
// a camera, named by its serial (SN), comes online once it has been given a Wi-Fi network, and an
// online camera binds to the account signed in, with its safety code; from then on it is bound
// (to that account or to another) and its one channel is listed for its account, until the
// account unbinds it. The SDK reaches it at the host HOST. Calls answer at once; the caller
// decides on which thread it makes them.
package com.common.openapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class CameraCloud {

    /** A refusal of the platform, with the text it gives. */
    public static final class CloudException extends Exception {
        public CloudException(String message) {
            super(message);
        }
    }

    /** A camera the platform knows: its serial, model, channel name and the account it is bound to. */
    public static final class Camera {
        public final String sn;
        public volatile String model = "";
        public volatile String channelName;
        /** The network the camera was given, null until it has one. */
        public volatile String ssid;
        /** The user token of the account it is bound to, null while unbound. */
        public volatile String owner;
        public volatile String code;

        Camera(String sn) {
            this.sn = sn;
            this.channelName = sn;
        }

        /** The settings its owner can change: breathing light on, picture upside down, alarm plan on. */
        public volatile boolean breathingLight = true;
        public volatile boolean frameReversed;
        public volatile boolean alarmPlan;
    }

    /** The host at which the SDK reaches this stand-in, in place of the platform's own. */
    public static final String HOST = "camera-cloud.stand-in";

    private static final CameraCloud INSTANCE = new CameraCloud();

    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, Camera> cameras = new LinkedHashMap<>();
    private final Random random = new Random();

    private CameraCloud() {
    }

    public static CameraCloud get() {
        return INSTANCE;
    }

    /** Forgets every code, account and camera (the platform as it was at first). */
    public synchronized void reset() {
        smsCodes.clear();
        tokens.clear();
        cameras.clear();
    }

    /** Sends an SMS code to the phone (an 11-digit number starting with 1). */
    public synchronized void sendUserSms(String phone) throws CloudException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new CloudException("手机号码格式不正确");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Checks the phone's SMS code and answers the account's user token. */
    public synchronized String checkUserSms(String phone, String code) throws CloudException {
        String sent = smsCodes.get(phone);
        if (sent == null) {
            throw new CloudException("请先获取验证码");
        }
        if (!sent.equals(code)) {
            throw new CloudException("验证码错误");
        }
        smsCodes.remove(phone);
        String token = tokens.get(phone);
        if (token == null) {
            token = "lc-" + phone + "-" + Integer.toHexString(random.nextInt());
            tokens.put(phone, token);
        }
        return token;
    }

    /** Gives the camera a Wi-Fi network; a camera in reach comes online on it. */
    public synchronized void connectWifi(String sn, String ssid, String password) throws CloudException {
        if (sn == null || sn.isEmpty()) {
            throw new CloudException("设备序列号不能为空");
        }
        if (ssid == null || ssid.trim().isEmpty()) {
            throw new CloudException("Wi-Fi名称不能为空");
        }
        camera(sn).ssid = ssid;
    }

    /**
     * Whether the camera is bound ([0]) and, if so, whether to the account of the token ([1]).
     */
    public synchronized boolean[] checkBind(String token, String sn) throws CloudException {
        checkToken(token);
        Camera c = cameras.get(sn);
        boolean bound = c != null && c.owner != null;
        return new boolean[]{bound, bound && c.owner.equals(token)};
    }

    /** Binds an online camera to the token's account, with its safety code and model. */
    public synchronized void bindDevice(String token, String sn, String code, String model) throws CloudException {
        checkToken(token);
        Camera c = cameras.get(sn);
        if (c == null || c.ssid == null) {
            throw new CloudException("设备不在线，请检查设备网络");
        }
        if (c.owner != null) {
            throw new CloudException(c.owner.equals(token) ? "设备已被您绑定" : "设备已被他人绑定");
        }
        if (code == null || code.isEmpty()) {
            throw new CloudException("设备安全码不能为空");
        }
        c.owner = token;
        c.code = code;
        if (model != null) {
            c.model = model;
        }
    }

    /** The cameras bound to the token's account, in the order they were bound. */
    public synchronized List<Camera> cameras(String token) throws CloudException {
        checkToken(token);
        List<Camera> out = new ArrayList<>();
        for (Camera c : cameras.values()) {
            if (token.equals(c.owner)) {
                out.add(c);
            }
        }
        return out;
    }

    /** The camera of this serial bound to the token's account. */
    public synchronized Camera boundCamera(String token, String sn) throws CloudException {
        checkToken(token);
        Camera c = cameras.get(sn);
        if (c == null || !token.equals(c.owner)) {
            throw new CloudException("设备不存在或未绑定到您的账号");
        }
        return c;
    }

    /** Unbinds the camera from the token's account; it keeps its network and stays online. */
    public synchronized void unbindDevice(String token, String sn) throws CloudException {
        Camera c = boundCamera(token, sn);
        c.owner = null;
        c.code = null;
    }

    private Camera camera(String sn) {
        Camera c = cameras.get(sn);
        if (c == null) {
            c = new Camera(sn);
            cameras.put(sn, c);
        }
        return c;
    }

    private static void checkToken(String token) throws CloudException {
        if (token == null || token.isEmpty()) {
            throw new CloudException("请先登录摄像头账号");
        }
    }
}
