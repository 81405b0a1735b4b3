// The cloud stand-in's camera area (part of CloudStandIn, which stands in for the app's cloud):
// signing the user's camera-platform account in by SMS code, the checks made before a scanned or
// typed device is added (third-party devices by serial, voice hubs by code), binding a camera,
// the platform's smart plug or one of its safety devices to a house, renaming it or moving it to
// another position, and the QR codes with which another client (the TV app) asks to sign in,
// which the phone scans and confirms. Codes and accounts exist once the app asked for them;
// devices are the stand-in's devices (bound ones have a houseId); QR codes exist only once a test
// stores them, as the other client would (of(cloud).addQrCode). A bound camera also has a memory
// card (once a test inserts one), a firmware version (and a newer one when a test offers it) and,
// per channel, its alarm plan (movement detection) on or off. A house lists the platform's devices
// bound to it, each with its alarm messages on or off, until one is unbound. The home page asks
// for the camera platform token (thirdDevice/userToken).
package com.mivoria.z1.cloud;

import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudCameras {

    /** A sign-in QR code shown by another client: waiting (1), scanned (2), confirmed (3), refused (4). */
    public static final class QrCode {
        public final String id;
        public final String clientType;
        public final String houseIdOfTV;
        public volatile String status = "1";
        /** Given when the code is scanned; the confirmation must bring it back. */
        public volatile String randomCode;
        /** The house the confirmation named. */
        public volatile String houseId;

        QrCode(String id, String clientType, String houseIdOfTV) {
            this.id = id;
            this.clientType = clientType;
            this.houseIdOfTV = houseIdOfTV;
        }
    }

    private static final Map<CloudStandIn, CloudCameras> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, String> userTokens = new ConcurrentHashMap<>();
    /** House id -> the camera platform token the cloud keeps for it while no account is signed in. */
    private final Map<String, String> houseTokens = new ConcurrentHashMap<>();
    private final Map<String, QrCode> qrCodes = new ConcurrentHashMap<>();
    private final Random random = new Random();

    public CloudCameras(CloudStandIn cloud) {
        this.cloud = cloud;
        AREAS.put(cloud, this);
        cloud.route("thirdDevice/userBindSms", this::userBindSms);
        cloud.route("thirdDevice/userBind", this::userBind);
        cloud.route("thirdDevice/isAdd", this::isAdd);
        cloud.route("thirdDevice/bindDevice", this::bindDevice);
        cloud.route("thirdDevice/modifyDevice", this::modifyDevice);
        cloud.route("device/aiDevice/add/check", this::aiDeviceAddCheck);
        cloud.route("login/qrcode/status/modify", this::qrCodeStatusModify);
        cloud.route("thirdDevice/sdcard/status", this::sdCardStatus);
        cloud.route("thirdDevice/sdcard/recover", this::sdCardRecover);
        cloud.route("thirdDevice/version/check", this::versionCheck);
        cloud.route("thirdDevice/version/upgrade", this::versionUpgrade);
        cloud.route("thirdDevice/alarm/status", this::alarmStatus);
        cloud.route("thirdDevice/alarm/modify", this::alarmModify);
        cloud.route("thirdDevice/deviceList", this::deviceList);
        cloud.route("thirdDevice/modifyAlarmStatus", this::modifyAlarmStatus);
        cloud.route("thirdDevice/unBindDevice", this::unBindDevice);
        cloud.route("thirdDevice/userToken", this::houseUserToken);
        cloud.route("thirdDevice/checkUserBind", this::checkUserBind);
        cloud.onReset(() -> {
            smsCodes.clear();
            userTokens.clear();
            houseTokens.clear();
            qrCodes.clear();
        });
    }

    /** The camera area of a running stand-in, for tests to store and read its state. */
    public static CloudCameras of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- state for tests

    /** The SMS code last sent to the phone for the camera account, or null. */
    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The camera account's user token of the phone, once signed in, or null. */
    public String userToken(String phone) {
        return userTokens.get(phone);
    }

    /** Stores a sign-in QR code as another client shows it, waiting to be scanned. */
    public QrCode addQrCode(String id, String clientType, String houseIdOfTV) {
        QrCode code = new QrCode(id, clientType, houseIdOfTV);
        qrCodes.put(id, code);
        return code;
    }

    public QrCode qrCode(String id) {
        return qrCodes.get(id);
    }

    /** Puts a memory card of totalMB, usedMB full, in the camera; abnormal when it needs formatting. */
    public void insertSdCard(String deviceId, long totalMB, long usedMB, boolean abnormal) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("status", abnormal ? "abnormal" : "normal");
        card.put("totalMB", totalMB);
        card.put("usedMB", usedMB);
        cloud.deviceOrNew(deviceId).fields.put("sdcard", card);
    }

    /** The platform offers the camera a firmware of this version. */
    public void offerFirmware(String deviceId, String newVersion) {
        cloud.deviceOrNew(deviceId).fields.put("newVersion", newVersion);
    }

    // ---------------------------------------------------------------- handlers

    /** Form POST api/thirdDevice/userBindSms?phone: sends a 6-digit code to an 11-digit phone. */
    private Reply userBindSms(Request r) {
        String phone = r.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        smsCodes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return Reply.ok("验证码已发送", null);
    }

    /**
     * Form POST api/thirdDevice/userBind?phone&smsCode: the code sent to the phone signs its
     * camera account in; data.userToken is the account's token (the same for the phone each time).
     */
    private Reply userBind(Request r) {
        String phone = r.param("phone");
        String code = r.param("smsCode");
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null) {
            return Reply.fail("请先获取验证码");
        }
        if (!sent.equals(code)) {
            return Reply.fail("验证码错误");
        }
        smsCodes.remove(phone);
        String token = userTokens.computeIfAbsent(phone, p -> "lc-" + p + "-" + Integer.toHexString(random.nextInt()));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userToken", token);
        data.put("bindStatus", 1);
        return Reply.ok("success", data);
    }

    /** The reason a device of this id may not be added to the house, or null when it may. */
    private String notAddable(String id, String houseId) {
        Device d = cloud.device(id);
        Object house = d == null ? null : d.fields.get("houseId");
        if (house == null) {
            return null;
        }
        return house.equals(houseId) ? "该设备已添加到当前场所" : "该设备已被其他场所添加";
    }

    /**
     * GET api/thirdDevice/isAdd?houseId&deviceId&deviceType[&deviceModel]: may it be added? Asked
     * with the house alone (the catalogue, before a camera model), data.isAdd "1" when the house
     * has a hub (a device of the house behind no other), else "0".
     */
    private Reply isAdd(Request r) {
        String id = r.param("deviceId");
        String houseId = r.param("houseId");
        if ((id == null || id.isEmpty()) && houseId != null && !houseId.isEmpty()) {
            boolean hub = cloud.devices().stream().anyMatch(d -> houseId.equals(d.fields.get("houseId"))
                    && (d.fields.get("ziId") == null || d.id.equals(d.fields.get("ziId"))));
            return Reply.ok("success", Collections.singletonMap("isAdd", hub ? "1" : "0"));
        }
        if (id == null || id.isEmpty()) {
            return Reply.fail("设备序列号不能为空");
        }
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        String reason = notAddable(id, houseId);
        return reason == null ? Reply.ok("可以添加", null) : Reply.fail(reason);
    }

    /**
     * Form POST api/thirdDevice/bindDevice?deviceId&houseId&code&addressId&deviceModel&deviceType
     * &isBind[&floor&parentThirdDeviceId]: isBind "true" binds the device to the house (then it
     * is listed with the house's devices), "false" takes it out of its house.
     */
    private Reply bindDevice(Request r) {
        String id = r.param("deviceId");
        String houseId = r.param("houseId");
        if (id == null || id.isEmpty()) {
            return Reply.fail("设备序列号不能为空");
        }
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        if (!"true".equals(r.param("isBind"))) {
            Device d = cloud.device(id);
            if (d == null || !houseId.equals(d.fields.get("houseId"))) {
                return Reply.fail("设备不存在");
            }
            d.fields.remove("houseId");
            return Reply.ok("解绑成功", null);
        }
        String code = r.param("code");
        if (code == null || code.isEmpty()) {
            return Reply.fail("设备验证码不能为空");
        }
        String reason = notAddable(id, houseId);
        if (reason != null) {
            return Reply.fail(reason);
        }
        Device d = cloud.deviceOrNew(id);
        d.fields.put("houseId", houseId);
        d.fields.put("code", code);
        for (String key : new String[]{"deviceType", "deviceModel", "addressId", "floor", "parentThirdDeviceId"}) {
            String v = r.param(key);
            if (v != null && !v.isEmpty()) {
                d.fields.put(key, v);
            }
        }
        d.fields.putIfAbsent("name", id);
        return Reply.ok("绑定成功", null);
    }

    /**
     * Form POST api/thirdDevice/modifyDevice?deviceId&houseId[&deviceName][&addressId]: renames a
     * device of the house or moves it to another position.
     */
    private Reply modifyDevice(Request r) {
        String id = r.param("deviceId");
        Device d = id == null ? null : cloud.device(id);
        if (d == null || d.fields.get("houseId") == null || !d.fields.get("houseId").equals(r.param("houseId"))) {
            return Reply.fail("设备不存在");
        }
        String name = r.param("deviceName");
        String addressId = r.param("addressId");
        if (name == null && addressId == null) {
            return Reply.fail("没有要修改的内容");
        }
        if (name != null && name.trim().isEmpty()) {
            return Reply.fail("设备名称不能为空");
        }
        if (addressId != null && addressId.isEmpty()) {
            return Reply.fail("设备位置不能为空");
        }
        if (name != null) {
            d.fields.put("name", name);
            d.fields.put("deviceName", name);
        }
        if (addressId != null) {
            d.fields.put("addressId", addressId);
        }
        return Reply.ok("修改成功", null);
    }

    /** The camera of the deviceId (its serial), when the cloud knows it and it is bound to a house. */
    private Device camera(Request r) {
        String id = r.param("deviceId");
        Device d = id == null || id.isEmpty() ? null : cloud.device(id);
        return d == null || d.fields.get("houseId") == null ? null : d;
    }

    /** GET api/thirdDevice/sdcard/status?deviceId: data {status normal|abnormal|empty, totalMB, usedMB}. */
    private Reply sdCardStatus(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object card = d.fields.get("sdcard");
        Map<String, Object> data = new LinkedHashMap<>();
        if (card instanceof Map) {
            data.putAll(asMap(card));
        } else {
            data.put("status", "empty");
        }
        return Reply.ok("success", data);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** Form POST api/thirdDevice/sdcard/recover?deviceId: formats the camera's card (empty, normal). */
    private Reply sdCardRecover(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object card = d.fields.get("sdcard");
        if (!(card instanceof Map)) {
            return Reply.fail("未检测到存储卡");
        }
        Map<String, Object> formatted = new LinkedHashMap<>(asMap(card));
        formatted.put("status", "normal");
        formatted.put("usedMB", 0L);
        d.fields.put("sdcard", formatted);
        return Reply.ok("格式化成功", null);
    }

    /** GET api/thirdDevice/version/check?deviceId: data {version, newVersion ("" for none)}. */
    private Reply versionCheck(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", String.valueOf(d.fields.getOrDefault("version", "")));
        data.put("newVersion", String.valueOf(d.fields.getOrDefault("newVersion", "")));
        return Reply.ok("success", data);
    }

    /** Form POST api/thirdDevice/version/upgrade?deviceId: the camera takes the firmware offered. */
    private Reply versionUpgrade(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object next = d.fields.remove("newVersion");
        if (next == null) {
            return Reply.fail("已是最新版本");
        }
        d.fields.put("version", next);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("version", next);
        return Reply.ok("升级成功", data);
    }

    /** GET api/thirdDevice/alarm/status?deviceId&channelId: data {open "1"|"0"} (off at first). */
    private Reply alarmStatus(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("open", String.valueOf(d.fields.getOrDefault("alarm:" + r.param("channelId"), "0")));
        return Reply.ok("success", data);
    }

    /** Form POST api/thirdDevice/alarm/modify?deviceId&channelId&open=0|1: the channel's alarm plan. */
    private Reply alarmModify(Request r) {
        Device d = camera(r);
        String open = r.param("open");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(open) && !"1".equals(open)) {
            return Reply.fail("open 只能是 0 或 1");
        }
        d.fields.put("alarm:" + r.param("channelId"), open);
        return Reply.ok("设置成功", null);
    }

    /**
     * Form POST api/device/aiDevice/add/check?houseId&appBrandId&ziId: may the voice hub of this
     * code be added to the house?
     */
    private Reply aiDeviceAddCheck(Request r) {
        String ziId = r.param("ziId");
        String houseId = r.param("houseId");
        if (ziId == null || ziId.trim().isEmpty()) {
            return Reply.fail("设备码不能为空");
        }
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        String reason = notAddable(ziId, houseId);
        return reason == null ? Reply.ok("可以添加", null) : Reply.fail(reason);
    }

    /**
     * JSON-body POST api/login/qrcode/status/modify {clientType, id, status[, randomCode, houseId]}:
     * status 2 marks a waiting code scanned and answers data {randomCode, houseIdOfTV}; status 3
     * confirms and 4 refuses a scanned code whose randomCode the request brings back.
     */
    private Reply qrCodeStatusModify(Request r) {
        QrCode code = r.param("id") == null ? null : qrCodes.get(r.param("id"));
        if (code == null || !code.clientType.equals(r.param("clientType"))) {
            return Reply.fail("二维码已失效，请刷新后重试");
        }
        String status = r.param("status");
        if ("2".equals(status)) {
            if (!"1".equals(code.status)) {
                return Reply.fail("二维码已被扫描，请刷新后重试");
            }
            code.status = "2";
            code.randomCode = String.format("%06d", random.nextInt(1_000_000));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("randomCode", code.randomCode);
            data.put("houseIdOfTV", code.houseIdOfTV);
            return Reply.ok("success", data);
        }
        if ("3".equals(status) || "4".equals(status)) {
            if (!"2".equals(code.status) || code.randomCode == null || !code.randomCode.equals(r.param("randomCode"))) {
                return Reply.fail("登录请求已失效，请重新扫码");
            }
            code.status = status;
            code.houseId = r.param("houseId");
            return Reply.ok("3".equals(status) ? "登录成功" : "已取消登录", null);
        }
        return Reply.fail("状态不正确");
    }

    /**
     * Form POST api/thirdDevice/deviceList?houseId: the platform's devices bound to the house
     * (thirdDevice/bindDevice; not those under a hub), each as the platform's device with one
     * channel: id and deviceId (its serial), name and deviceName, addressId, version, alarmStatus
     * ("1" when alarm messages are on), status "online", deviceSource, deviceAbility and
     * channels [{channelId "0", channelName, status}].
     */
    private Reply deviceList(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        java.util.List<Device> bound = new java.util.ArrayList<>();
        for (Device d : cloud.devices()) {
            if (houseId.equals(d.fields.get("houseId")) && d.fields.get("code") != null
                    && d.fields.get("parentThirdDeviceId") == null) {
                bound.add(d);
            }
        }
        bound.sort(java.util.Comparator.comparing(d -> d.id));
        java.util.List<Map<String, Object>> data = new java.util.ArrayList<>();
        for (Device d : bound) {
            String name = String.valueOf(d.fields.getOrDefault("name", d.id));
            Map<String, Object> channel = new LinkedHashMap<>();
            channel.put("channelId", "0");
            channel.put("channelName", name);
            channel.put("status", "online");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("deviceId", d.id);
            m.put("name", name);
            m.put("deviceName", name);
            m.put("deviceType", String.valueOf(d.fields.getOrDefault("deviceType", "")));
            m.put("addressId", String.valueOf(d.fields.getOrDefault("addressId", "")));
            m.put("version", String.valueOf(d.fields.getOrDefault("version", "")));
            m.put("alarmStatus", String.valueOf(d.fields.getOrDefault("alarmStatus", "0")));
            m.put("status", "online");
            m.put("deviceSource", 1);
            m.put("deviceAbility", "WLAN");
            m.put("channels", Collections.singletonList(channel));
            data.add(m);
        }
        return Reply.ok("success", data);
    }

    /** Form POST api/thirdDevice/modifyAlarmStatus?deviceId&alarmStatus=0|1: alarm messages off or on. */
    private Reply modifyAlarmStatus(Request r) {
        Device d = camera(r);
        String status = r.param("alarmStatus");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(status) && !"1".equals(status)) {
            return Reply.fail("alarmStatus 只能是 0 或 1");
        }
        d.fields.put("alarmStatus", status);
        return Reply.ok("修改成功", null);
    }

    /** Form POST api/thirdDevice/unBindDevice?deviceId: the device leaves its house (and the devices under it). */
    private Reply unBindDevice(Request r) {
        Device d = camera(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        d.fields.remove("houseId");
        for (Device o : cloud.devices()) {
            if (d.id.equals(o.fields.get("parentThirdDeviceId"))) {
                o.fields.remove("houseId");
            }
        }
        return Reply.ok("解绑成功", null);
    }

    /**
     * Form POST api/thirdDevice/userToken?houseId: data.userToken, the token of the camera account
     * the user signed in with thirdDevice/userBind, else the one the cloud keeps for the house
     * (made at the first ask).
     */
    private Reply houseUserToken(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        String token = userTokens.isEmpty() ? null : userTokens.values().iterator().next();
        if (token == null) {
            token = houseTokens.computeIfAbsent(houseId, h -> "lc-house-" + h + "-" + Integer.toHexString(random.nextInt()));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userToken", token);
        data.put("bindStatus", 1);
        return Reply.ok("success", data);
    }

    /** The phone's camera account signs in, as thirdDevice/userBind does with the right code; answers its token. */
    public String signIn(String phone) {
        return userTokens.computeIfAbsent(phone, p -> "lc-" + p + "-" + Integer.toHexString(random.nextInt()));
    }

    /**
     * Form POST api/thirdDevice/checkUserBind?houseId: whether a camera account is signed in,
     * data {bindStatus 1, userToken} when one is, {bindStatus 0, userToken ""} when none is.
     */
    private Reply checkUserBind(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("请先选择场所");
        }
        String token = userTokens.isEmpty() ? null : userTokens.values().iterator().next();
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("bindStatus", token == null ? 0 : 1);
        data.put("userToken", token == null ? "" : token);
        return Reply.ok("success", data);
    }
}
