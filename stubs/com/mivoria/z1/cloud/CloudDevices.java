// Stand-in for the device area of the app's cloud: commands to gateways (exec/send) and to
// sub-devices (subset/control, subset/extend), which change the state the cloud holds for the
// device and are pushed on the socket as a status change; a sub-device's details (its response
// settings and aliases), deleting it, the devices on its panel, its voice flag, the smart-switch
// lights behind a gateway, a light's stored modes, and the kinetic-switch pairings asked for; a
// security device's notice settings and what a trigger's keys are bound to, the keys a remote can
// send (learned, or all with a code set), a lock's temporary key, and a gateway's voice, volume
// and quiet hours (each change reported on the socket as the gateway reports it); a device's own
// details (a 485 converter's backlight and the bus addresses its panels use, a lock's scene
// linkages), a scene panel's keys and its last pressed key, a trigger's keys, a Wi-Fi device's
// info and factory reset, and adding the lights, plugs and controllers a gateway found; a double
// light's two channels switched together and swapped, a sofa's mode, a sensor's heartbeat.
// State lives in memory and is forgotten at each reset of the stand-in.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudDevices {

    /**
     * A sensor light's response settings as it leaves the factory, by their status keys; a
     * setting the app never changed, or one reset, reads its factory value.
     */
    public static final Map<String, String> FACTORY_SETTING = new LinkedHashMap<>();

    static {
        FACTORY_SETTING.put("motion", "1");
        FACTORY_SETTING.put("lightSensation", "1");
        FACTORY_SETTING.put("motionSensitivity", "50");
        FACTORY_SETTING.put("lightSource", "90");
        FACTORY_SETTING.put("delayFirst", "1");
        FACTORY_SETTING.put("delaySecond", "1");
        FACTORY_SETTING.put("delayBrightness", "30");
    }

    private static final Map<CloudStandIn, CloudDevices> PARTS = new WeakHashMap<>();

    private final CloudStandIn cloud;
    /** Commands sent to gateways, in order: ziId, cmd. */
    private final List<Map<String, Object>> commands = new CopyOnWriteArrayList<>();
    /** A light's stored modes by device id: id, name, attrs [{value}...]. */
    private final Map<String, List<Map<String, Object>>> modes = new ConcurrentHashMap<>();
    /** Kinetic-switch pairing requests by the device paired with: the fields sent. */
    private final Map<String, Map<String, Object>> pairings = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    public CloudDevices(CloudStandIn cloud) {
        this.cloud = cloud;
        synchronized (PARTS) {
            PARTS.put(cloud, this);
        }
        cloud.route("exec/send", this::execSend);
        routeLockNotices();
        cloud.route("subset/control", this::control);
        cloud.route("subset/extend", this::extend);
        cloud.route("subset/getDetail", this::detail);
        cloud.route("subset/delete", this::delete);
        cloud.route("subset/setVoice", r -> flagSwitch(r, "voiceFlag"));
        cloud.route("subset/setDeviceAlias", this::setAlias);
        cloud.route("subset/light/default/listMultiway", this::panelDevices);
        cloud.route("subset/light/list", this::lights);
        cloud.route("subsetmode/list", this::modeList);
        cloud.route("subsetmode/save", this::modeSave);
        cloud.route("ybl/pairingKineticSwitch", this::pair);
        cloud.route("ybl/clearKineticSwitch", this::clearPairing);
        cloud.route("subset/safety/config", this::safetyConfig);
        cloud.route("subset/getControlKeys", this::controlKeys);
        cloud.route("subset/doorLock/getSnapKey", this::lockSnapKey);
        cloud.route("device/aiDevice/voiceSwitch", this::voiceSwitch);
        cloud.route("device/aiDevice/voiceControl", this::voiceControl);
        cloud.route("aiDevice/config/setNoDisturb", this::setNoDisturb);
        cloud.route("subset/setModeTriggerFlag", r -> flagSwitch(r, "modeTriggerFlag")); // the scene linkage on or off
        cloud.route("subset/info", this::info);
        cloud.route("subset/wifi/resetFactory", this::wifiResetFactory);
        cloud.route("zidevice/queryControlKey", this::queryControlKey);
        cloud.route("subset/addMulti", this::addMulti);
        cloud.route("subset/light/ybl/add", this::yblAdd);
        cloud.route("v1/ybl/add", this::yblAdd);
        cloud.route("subset/light/ybl/control", this::yblControl);
        cloud.onReset(() -> {
            commands.clear();
            modes.clear();
            pairings.clear();
        });
    }

    /** The device area of the stand-in. */
    public static CloudDevices of(CloudStandIn cloud) {
        synchronized (PARTS) {
            return PARTS.get(cloud);
        }
    }

    // ---------------------------------------------------------------- state, for runs and tests

    /** Commands sent to gateways so far: ziId, cmd. */
    public List<Map<String, Object>> commands() {
        return new ArrayList<>(commands);
    }

    /** A light's stored modes (the live list; empty when none is stored). */
    public List<Map<String, Object>> modes(String deviceId) {
        return modes.computeIfAbsent(deviceId, k -> new CopyOnWriteArrayList<>());
    }

    /** Stores a mode for a light: name and its attribute values (brightness, colour temperature). */
    public Map<String, Object> addMode(String deviceId, String name, String... values) {
        Map<String, Object> mode = new LinkedHashMap<>();
        mode.put("id", "m" + ids.incrementAndGet());
        mode.put("name", name);
        List<Map<String, Object>> attrs = new ArrayList<>();
        for (String v : values) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("value", v);
            attrs.add(a);
        }
        mode.put("attrs", attrs);
        modes(deviceId).add(mode);
        return mode;
    }

    /** The pairing asked for the device, or null. */
    public Map<String, Object> pairing(String deviceId) {
        return pairings.get(deviceId);
    }

    // ---------------------------------------------------------------- handlers

    /** GET exec/send?cmd&ziId: a command for a gateway the cloud knows. */
    private Reply execSend(Request r) {
        String ziId = r.param("ziId");
        String cmd = r.param("cmd");
        if (ziId == null || cloud.device(ziId) == null) {
            return Reply.fail("网关不在线");
        }
        if (cmd == null || cmd.isEmpty()) {
            return Reply.fail("指令为空");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ziId", ziId);
        c.put("cmd", cmd);
        commands.add(c);
        return Reply.ok("发送成功", null);
    }

    /**
     * JSON-body POST subset/control?deviceId&deviceType&ziId&oper, body {} or {"value":..} or
     * {"addition":{..}}: power/open and poweroff/close switch the device (openFlag; power toggles
     * a music box, 017); x_open and
     * x_close set the flag x ("light_sensation_open": lightSensation "1"); a value sets the
     * setting the oper names ("light_source": lightSource); an addition's entries set themselves
     * ("dimming" with brightness); a remote's key is kept as lastKey (an air conditioner's also
     * moves its temperature, mode or wind: airKey); a hanger's "stoving"/"stovingoff".. set its
     * flag, up/down the movement, stop openFlag "2"; reverse turns the device's wiring round. The
     * new status is pushed on the socket with the device's room (report, addressId; a key
     * pressed on a scene panel itself is its scenePanelKey push, which a test sends; a key bound
     * to a mode runs it as activeModel does). Refused while
     * the device or its gateway is offline.
     */
    private Reply control(Request r) {
        Device d = known(r);
        String oper = r.param("oper");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (oper == null || oper.isEmpty()) {
            return Reply.fail("操作为空");
        }
        if (offline(d)) {
            return Reply.fail("设备不在线");
        }
        JSONObject body = r.json();
        Object value = body == null ? null : body.get("value");
        JSONObject addition = body == null ? null : body.getJSONObject("addition");
        if ("power".equals(oper) && "017".equals(String.valueOf(d.fields.get("deviceType")))) { // a music box's power toggles
            d.status.put("openFlag", "1".equals(d.status.get("openFlag")) ? "0" : "1");
        } else if ("power".equals(oper) || "open".equals(oper)) {
            d.status.put("openFlag", "1");
        } else if ("poweroff".equals(oper) || "close".equals(oper)) {
            d.status.put("openFlag", "0");
        } else if (pageOper(d, oper)) {
            // a double light's both channels, a sofa's mode: done in pageOper
        } else if (value != null) {
            d.status.put(camel(oper), String.valueOf(value));
        } else if (oper.endsWith("_open") || oper.endsWith("_close")) {
            d.status.put(camel(oper.substring(0, oper.lastIndexOf('_'))), oper.endsWith("_open") ? "1" : "0");
        } else if (oper.matches("key[1-6]") && isScenePanel(d)) {
            d.status.put("openFlag", oper.substring(3)); // a scene panel's last pressed key
            for (Map<String, Object> key : keys(d)) {
                if (oper.equals(key.get("name")) && !"".equals(key.get("modelId"))) { // the mode bound to it runs
                    CloudScenes.of(cloud).runMode(String.valueOf(key.get("modelId")));
                }
            }
        } else if (remoteKey(d, oper)) {
            d.status.put("lastKey", oper);
            airKey(d, oper);
        } else if (climateKey(d, oper)) {
            d.status.put("lastKey", oper);
        } else if (HANGER_FLAGS.contains(oper.replaceFirst("off$", ""))) {
            d.status.put(oper.replaceFirst("off$", ""), oper.endsWith("off") ? "0" : "1");
        } else if ("reverse".equals(oper)) { // wired the other way round: a valve's state reads flipped
            d.fields.put("reverse", String.valueOf(!Boolean.parseBoolean(String.valueOf(d.fields.get("reverse")))));
            if ("052".equals(String.valueOf(d.fields.get("deviceType"))) && d.status.get("openFlag") != null) {
                d.status.put("openFlag", "1".equals(d.status.get("openFlag")) ? "0" : "1");
            }
        } else if ("stop".equals(oper)) {
            d.status.put("openFlag", "2"); // stopped part way, as a controller's last status reads it
        } else if ("up".equals(oper) || "down".equals(oper)) {
            d.status.put("movement", oper); // a hanger raised or lowered
        } else if (addition == null || addition.isEmpty()) {
            return Reply.fail(isRemote(d) ? "该按键未学习" : "不支持的操作 " + oper);
        }
        if (addition != null) {
            addition.forEach((k, v) -> d.status.put(k, String.valueOf(v)));
        }
        if ("009".equals(String.valueOf(d.fields.get("deviceType"))) && ("open".equals(oper) || "close".equals(oper))) {
            d.status.put("travelControl", "open".equals(oper) ? "100" : "0"); // a curtain, how far open
        }
        report(d, r.param("deviceType"), r.param("ziId"));
        return Reply.ok("控制成功", new LinkedHashMap<>(d.status));
    }

    /**
     * JSON-body POST subset/extend?deviceId&method: resetFactory puts the response settings back
     * to their factory values; getSampling answers the light level the device last reported
     * (status lightSample) as data; reverse swaps a double light's channels (field reversed). A
     * third-party panel's sync methods are CloudLogs'.
     */
    private Reply extend(Request r) {
        Reply panel = CloudLogs.of(cloud).panelExtend(r);
        if (panel != null) {
            return panel;
        }
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String method = r.param("method");
        if ("resetFactory".equals(method)) {
            FACTORY_SETTING.keySet().forEach(d.status::remove);
            return Reply.ok("已恢复默认值", null);
        }
        if ("reverse".equals(method)) { // a double light's two channels swapped
            d.fields.put("reversed", "1".equals(d.fields.get("reversed")) ? "0" : "1");
            return Reply.ok("操作成功", null);
        }
        if ("getSampling".equals(method)) {
            Object sample = d.status.get("lightSample");
            return sample == null ? Reply.fail("设备未上报光照") : Reply.ok("success", String.valueOf(sample));
        }
        return Reply.fail("不支持的方法 " + method);
    }

    /** GET subset/getDetail?deviceId: response settings, the device's name and its two aliases. */
    private Reply detail(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> setting = new LinkedHashMap<>();
        FACTORY_SETTING.forEach((k, v) -> setting.put(k, d.status.getOrDefault(k, v)));
        Map<String, Object> target = new LinkedHashMap<>();
        target.put("deviceName", d.fields.getOrDefault("name", d.fields.getOrDefault("deviceName", "")));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", d.id);
        data.put("setting", setting);
        data.put("target", target);
        data.put("deviceAlias", d.fields.getOrDefault("deviceAlias", ""));
        data.put("positionAlias", d.fields.getOrDefault("positionAlias", ""));
        // A security device's notice settings and a trigger's keys, as subset/safety/config and
        // subset/scene/setScene stored them.
        data.put("interval", d.fields.getOrDefault("interval", 5));
        data.put("reminds", d.fields.getOrDefault("reminds", List.of("app")));
        target.put("modeTriggerBound", d.fields.getOrDefault("modeTriggerBound", false));
        data.put("keys", keys(d));
        detailOfOwnKind(d, data, target);
        securityDetail(d, data);
        sensorDetail(d, data);
        return Reply.ok("success", data);
    }

    /**
     * The keys set up on the device (a trigger's, a panel's), as name (the pushKey), label (the
     * mode run, or the device and state that set the key off) and modelId ("" for a device).
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> keys(Device d) {
        List<Map<String, Object>> keys = new ArrayList<>();
        Object scenes = d.fields.get("keyScenes");
        if (!(scenes instanceof Map)) {
            return keys;
        }
        new java.util.TreeMap<>((Map<String, Object>) scenes).forEach((pushKey, value) -> {
            Map<String, Object> setting = value instanceof Map ? (Map<String, Object>) value : Map.of();
            String modelId = setting.get("modelId") == null ? "" : String.valueOf(setting.get("modelId"));
            String label;
            if (!modelId.isEmpty()) {
                String mode = CloudScenes.of(cloud).modeName(modelId);
                label = mode == null ? "场景已删除" : mode;
            } else {
                Device bound = cloud.device(String.valueOf(setting.get("bindDeviceId")));
                String name = bound == null ? "设备已删除"
                        : String.valueOf(bound.fields.getOrDefault("name", bound.fields.getOrDefault("deviceName", bound.id)));
                String oper = String.valueOf(setting.get("oper"));
                label = name + " " + OPER_NAMES.getOrDefault(oper, oper);
            }
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("name", pushKey);
            key.put("label", label);
            key.put("modelId", modelId);
            keys.add(key);
        });
        return keys;
    }

    /** How a trigger state reads, by its code. */
    private static final Map<String, String> OPER_NAMES = Map.of("open", "打开", "close", "关闭",
            "alarm", "报警", "someone", "有人", "nobody", "无人", "unlock", "开锁", "lock", "上锁",
            "press", "按下", "poweron", "开", "poweroff", "关");

    /**
     * JSON-body POST subset/safety/config?deviceId[&interval][&reminds][&modeTriggerBound]: a
     * security device's alarm notice interval (minutes, 1 to 60), its notice types ("app", "sms",
     * comma-separated, "" for none) and, for a manipulator (053), whether it links a scene mode
     * (true) or raises an alarm (false). Only what is sent changes; subset/getDetail shows them.
     */
    private Reply safetyConfig(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String interval = r.param("interval");
        String reminds = r.param("reminds");
        String bound = r.param("modeTriggerBound");
        if (interval == null && reminds == null && bound == null) {
            return Reply.fail("没有要保存的设置");
        }
        int minutes = 0;
        if (interval != null) {
            minutes = interval.matches("\\d{1,2}") ? Integer.parseInt(interval) : 0;
            if (minutes < 1 || minutes > 60) {
                return Reply.fail("通知间隔须为1到60分钟");
            }
        }
        List<String> types = new ArrayList<>();
        if (reminds != null && !reminds.trim().isEmpty()) {
            for (String t : reminds.split(",")) {
                if (!"app".equals(t.trim()) && !"sms".equals(t.trim())) {
                    return Reply.fail("不支持的通知方式 " + t);
                }
                if (!types.contains(t.trim())) {
                    types.add(t.trim());
                }
            }
        }
        if (bound != null) {
            Object type = d.fields.getOrDefault("deviceType", r.param("deviceType"));
            if (!"053".equals(String.valueOf(type))) {
                return Reply.fail("该设备不支持选择安防功能");
            }
            if (!"true".equals(bound) && !"false".equals(bound)) {
                return Reply.fail("modeTriggerBound 只能是 true 或 false");
            }
        }
        if (interval != null) {
            d.fields.put("interval", minutes);
        }
        if (reminds != null) {
            d.fields.put("reminds", types);
        }
        if (bound != null) {
            d.fields.put("modeTriggerBound", Boolean.parseBoolean(bound));
        }
        return Reply.ok("设置成功", null);
    }

    /** Device types of infrared remotes: air conditioner, fan, TV, sweeper, set-top box, night light, companion air conditioner... */
    private static final List<String> REMOTES = List.of("001", "003", "004", "005", "006", "028", "029", "047", "057");

    private static boolean isRemote(Device d) {
        return REMOTES.contains(String.valueOf(d.fields.get("deviceType")));
    }

    /** Whether a remote can send the key: it has a code set (rid) or has learned the key. */
    private boolean remoteKey(Device d, String oper) {
        if (!isRemote(d)) {
            return false;
        }
        Object rid = d.fields.get("rid");
        return (rid != null && !String.valueOf(rid).isEmpty())
                || CloudInfrared.of(cloud).learnedKeys(d.id).contains(oper);
    }

    /**
     * GET subset/getControlKeys?deviceId: data, the keys a remote has learned as {name, fullName,
     * disabled}; library, whether it has a code set (so that every key works); obj, a panel's keys
     * that run a scene mode, "key1".. -> {modelId, name}.
     */
    private Reply controlKeys(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (String key : CloudInfrared.of(cloud).learnedKeys(d.id)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", key);
            m.put("fullName", key);
            m.put("disabled", false);
            data.add(m);
        }
        if (isScenePanel(d)) {
            data.addAll(panelKeys(d));
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        for (Map<String, Object> key : keys(d)) {
            if (!String.valueOf(key.get("modelId")).isEmpty()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("modelId", key.get("modelId"));
                m.put("name", key.get("label"));
                obj.put(String.valueOf(key.get("name")), m);
            }
        }
        Object rid = d.fields.get("rid");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        m.put("data", data);
        m.put("library", rid != null && !String.valueOf(rid).isEmpty());
        m.put("obj", obj);
        return Reply.json(m);
    }

    /**
     * GET subset/doorLock/getSnapKey?deviceId&ziId&expirationDate&number: a new temporary key for
     * a lock behind a gateway, working until expirationDate ("yyyy-MM-dd HH:mm", to come) for
     * number openings (1 to 10); it replaces the lock's earlier key. data {snapKey, expireDate,
     * number}.
     */
    private Reply lockSnapKey(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String until = r.param("expirationDate");
        try {
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setLenient(false);
            if (until == null || format.parse(until).getTime() <= System.currentTimeMillis()) {
                return Reply.fail("截止时间须晚于当前时间");
            }
        } catch (java.text.ParseException e) {
            return Reply.fail("截止时间格式错误");
        }
        String number = r.param("number");
        if (number == null || !number.matches("\\d{1,2}") || Integer.parseInt(number) < 1 || Integer.parseInt(number) > 10) {
            return Reply.fail("使用次数须为1到10次");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("snapKey", String.format("%06d", new java.util.Random().nextInt(1_000_000)));
        data.put("expireDate", until);
        data.put("number", Integer.parseInt(number));
        d.fields.put("snapKey", new LinkedHashMap<>(data));
        return Reply.ok("success", data);
    }

    /** The gateway named by ziId, or null when the cloud does not know it. */
    private Device gateway(Request r) {
        String ziId = r.param("ziId");
        return ziId == null || ziId.isEmpty() ? null : cloud.device(ziId);
    }

    /** Tells the app over the socket that the gateway did it, as the gateway reports it. */
    private void gatewayReport(String ziId, String cmdType) {
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("cmdType", cmdType);
        push.put("macId", ziId);
        cloud.push(JSON.toJSONString(push));
    }

    /** Form POST device/aiDevice/voiceSwitch?ziId&open=0|1: the gateway's voice on or off. */
    private Reply voiceSwitch(Request r) {
        Device g = gateway(r);
        String open = r.param("open");
        if (g == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(open) && !"1".equals(open)) {
            return Reply.fail("open 只能是 0 或 1");
        }
        g.fields.put("voiceSwitch", open);
        gatewayReport(g.id, "1".equals(open) ? "deviceVoiceOpen" : "deviceVoiceClose");
        return Reply.ok("设置成功", null);
    }

    /** Form POST device/aiDevice/voiceControl?ziId&volume=1..10: the gateway's volume, its voice on. */
    private Reply voiceControl(Request r) {
        Device g = gateway(r);
        String volume = r.param("volume");
        if (g == null) {
            return Reply.fail("设备不存在");
        }
        if (!"1".equals(String.valueOf(g.fields.getOrDefault("voiceSwitch", "1")))) {
            return Reply.fail("请先打开设备声音");
        }
        if (!volumeOk(volume)) {
            return Reply.fail("音量须为1到10");
        }
        g.fields.put("voiceControl", volume);
        gatewayReport(g.id, "deviceVoiceChange");
        return Reply.ok("设置成功", null);
    }

    private static boolean volumeOk(String volume) {
        return volume != null && volume.matches("\\d{1,2}") && Integer.parseInt(volume) >= 1 && Integer.parseInt(volume) <= 10;
    }

    /**
     * Form POST aiDevice/config/setNoDisturb?id&ziId&open[&volume][&preVolume][&startTime&endTime]:
     * the gateway's quiet hours (at volume, back to preVolume after), switched on (1) or off (0).
     * Without an id the hours must be given and a new setting is made; with one it must be the
     * gateway's. data: the setting {id, open, volume, preVolume, startTime, endTime}.
     */
    @SuppressWarnings("unchecked")
    private Reply setNoDisturb(Request r) {
        Device g = gateway(r);
        if (g == null) {
            return Reply.fail("设备不存在");
        }
        String id = r.param("id");
        String open = r.param("open");
        String start = r.param("startTime");
        String end = r.param("endTime");
        Map<String, Object> current = (Map<String, Object>) g.fields.get("noDisturb");
        if (id == null || id.isEmpty()) {
            if (start == null || end == null) {
                return Reply.fail("请先设置免打扰时段");
            }
        } else if (current == null || !id.equals(current.get("id"))) {
            return Reply.fail("免打扰设置不存在");
        }
        if (!"0".equals(open) && !"1".equals(open)) {
            return Reply.fail("open 只能是 0 或 1");
        }
        String time = "([01]\\d|2[0-3]):[0-5]\\d";
        if ((start != null && !start.matches(time)) || (end != null && !end.matches(time))) {
            return Reply.fail("时间格式错误");
        }
        if (start != null && start.equals(end)) {
            return Reply.fail("开始时间与结束时间不能相同");
        }
        for (String v : new String[]{r.param("volume"), r.param("preVolume")}) {
            if (v != null && !volumeOk(v)) {
                return Reply.fail("音量须为1到10");
            }
        }
        Map<String, Object> next = current == null || id == null || id.isEmpty()
                ? new LinkedHashMap<>() : new LinkedHashMap<>(current);
        next.putIfAbsent("id", "nd" + ids.incrementAndGet());
        next.putIfAbsent("volume", "1");
        next.putIfAbsent("preVolume", "6");
        next.put("open", open);
        for (String k : new String[]{"volume", "preVolume", "startTime", "endTime"}) {
            if (r.param(k) != null) {
                next.put(k, r.param(k));
            }
        }
        g.fields.put("noDisturb", next);
        return Reply.ok("设置成功", next);
    }

    /** JSON-body POST subset/delete?deviceId: the device is gone, with its modes and pairing. */
    private Reply delete(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        cloud.removeDevice(d.id);
        modes.remove(d.id);
        pairings.remove(d.id);
        return Reply.ok("删除成功", null);
    }

    /** Form POST subset/setDeviceAlias?deviceId[&addressAlias][&deviceAlias]: stores what is sent. */
    private Reply setAlias(Request r) {
        Device d = known(r);
        String position = r.param("addressAlias");
        String device = r.param("deviceAlias");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (position == null && device == null) {
            return Reply.fail("别名为空");
        }
        if (position != null) {
            d.fields.put("positionAlias", position);
        }
        if (device != null) {
            d.fields.put("deviceAlias", device);
        }
        return Reply.ok("设置成功", null);
    }

    /**
     * GET subset/light/default/listMultiway?deviceId&ziId: the devices behind the same gateway on
     * the same panel (field panelId) as the device, itself included, by id.
     */
    private Reply panelDevices(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object panel = d.fields.get("panelId");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Device o : sorted()) {
            if (o == d || (panel != null && panel.equals(o.fields.get("panelId"))
                    && same(d.fields.get("ziId"), o.fields.get("ziId")))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("deviceId", o.id);
                for (String k : new String[]{"addressId", "deviceType", "deviceModel", "subType"}) {
                    m.put(k, o.fields.getOrDefault(k, ""));
                }
                m.put("deviceName", o.fields.getOrDefault("name", o.fields.getOrDefault("deviceName", "")));
                data.add(m);
            }
        }
        return Reply.ok("success", data);
    }

    /**
     * GET subset/light/list?ziId&addressId: the smart-switch lights (type 008) behind the gateway,
     * in the room ("0" all rooms), by panel, as "obj".
     */
    private Reply lights(Request r) {
        String ziId = r.param("ziId");
        String room = r.param("addressId");
        if (ziId == null || ziId.isEmpty()) {
            return Reply.fail("ziId 为空");
        }
        List<Map<String, Object>> obj = new ArrayList<>();
        for (Device o : sorted()) {
            if (ziId.equals(o.fields.get("ziId")) && "008".equals(o.fields.get("deviceType"))
                    && (room == null || "0".equals(room) || room.equals(o.fields.get("addressId")))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", o.id);
                for (String k : new String[]{"panelId", "addressId", "onInfrared", "offInfrared"}) {
                    m.put(k, o.fields.getOrDefault(k, ""));
                }
                m.put("voiceFlag", o.fields.getOrDefault("voiceFlag", "0"));
                obj.add(m);
            }
        }
        obj.sort(Comparator.comparing(m -> String.valueOf(m.get("panelId"))));
        return Reply.withObj("success", obj);
    }

    /** GET subsetmode/list?deviceId: the light's stored modes. */
    private Reply modeList(Request r) {
        String id = r.param("deviceId");
        if (id == null || id.isEmpty()) {
            return Reply.fail("deviceId 为空");
        }
        return Reply.ok("success", new ArrayList<>(modes(id)));
    }

    /**
     * JSON-body POST subsetmode/save?deviceId, body the modes as an array of {id?, name, attrs}:
     * replaces the stored modes; each attribute value must be a number from 0 to 100.
     */
    private Reply modeSave(Request r) {
        String id = r.param("deviceId");
        if (id == null || id.isEmpty()) {
            return Reply.fail("deviceId 为空");
        }
        JSONArray list;
        try {
            list = JSON.parseArray(r.body);
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null || list.isEmpty()) {
            return Reply.fail("模式为空");
        }
        List<Map<String, Object>> saved = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject mode = list.getJSONObject(i);
            JSONArray attrs = mode == null ? null : mode.getJSONArray("attrs");
            if (attrs == null || mode.getString("name") == null) {
                return Reply.fail("模式缺少名称或属性");
            }
            for (int j = 0; j < attrs.size(); j++) {
                String v = attrs.getJSONObject(j).getString("value");
                if (v == null || !v.matches("\\d{1,3}") || Integer.parseInt(v) > 100) {
                    return Reply.fail("属性值无效：" + v);
                }
            }
            Map<String, Object> m = new LinkedHashMap<>(mode);
            m.putIfAbsent("id", "m" + ids.incrementAndGet());
            saved.add(m);
        }
        List<Map<String, Object>> stored = modes(id);
        stored.clear();
        stored.addAll(saved);
        return Reply.ok("保存成功", null);
    }

    /** Form POST ybl/pairingKineticSwitch?ziId&deviceType&deviceModel&deviceId: kept. */
    private Reply pair(Request r) {
        String id = r.param("deviceId");
        if (id == null || id.isEmpty() || r.param("ziId") == null) {
            return Reply.fail("设备信息不全");
        }
        pairings.put(id, r.fields());
        return Reply.ok("开始配对", null);
    }

    /** Form POST ybl/clearKineticSwitch?deviceId: forgets the device's pairing. */
    private Reply clearPairing(Request r) {
        String id = r.param("deviceId");
        if (id == null || pairings.remove(id) == null) {
            return Reply.fail("未配对动能开关");
        }
        return Reply.ok("清除成功", null);
    }

    // ---------------------------------------------------------------- helpers

    /** The device named by deviceId, or null when the cloud does not know it. */
    private Device known(Request r) {
        String id = r.param("deviceId");
        return id == null ? null : cloud.device(id);
    }

    private List<Device> sorted() {
        List<Device> all = cloud.devices();
        all.sort(Comparator.comparing(o -> o.id));
        return all;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** light_sensation -> lightSensation. */
    private static String camel(String oper) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char c : oper.toCharArray()) {
            if (c == '_') {
                up = true;
            } else {
                sb.append(up ? Character.toUpperCase(c) : c);
                up = false;
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- a device's own details

    /**
     * What subset/getDetail adds for the device's own kind: the target's identity (id, ziId, room,
     * code, model, subtype, voice flag, whether its scene linkage is on), a 485 converter's
     * backlight ("true"/"false", from its status backLight) and the address numbers its panels use
     * (the devices whose parentId is the converter), a lock's scene linkages as
     * subset/sceneModeTrigger/set stored them (with the mode's name), for a device bound to a
     * voice hub the hub's name, and a lock's batteries (status alkElec, litElec) as electricitys.
     */
    @SuppressWarnings("unchecked")
    private void detailOfOwnKind(Device d, Map<String, Object> data, Map<String, Object> target) {
        target.put("id", d.id);
        for (String k : new String[]{"ziId", "addressId", "code", "deviceModel", "subType"}) {
            target.put(k, String.valueOf(d.fields.getOrDefault(k, "")));
        }
        target.put("voiceFlag", String.valueOf(d.fields.getOrDefault("voiceFlag", "0")));
        target.put("modeTriggerFlag", "1".equals(String.valueOf(d.fields.get("modeTriggerFlag"))));
        data.put("backLight", "1".equals(String.valueOf(d.status.get("backLight"))) ? "true" : "false");
        List<Map<String, Object>> addressNos = new ArrayList<>();
        for (Device o : sorted()) {
            if (d.id.equals(o.fields.get("parentId")) && o.fields.get("addressNo") != null) {
                addressNos.add(Map.of("addressNo", String.valueOf(o.fields.get("addressNo"))));
            }
        }
        data.put("addressNoInfoList", addressNos);
        for (String field : new String[]{"modeTrigger", "lockModeTrigger"}) {
            Object trigger = d.fields.get(field);
            if (trigger instanceof Map) {
                Map<String, Object> shown = new LinkedHashMap<>((Map<String, Object>) trigger);
                String name = CloudScenes.of(cloud).modeName(String.valueOf(shown.get("modeId")));
                shown.put("modeName", name == null ? "场景已删除" : name);
                data.put(field, shown);
            }
        }
        Object hub = d.fields.get("bindZiId");
        if (hub != null) {
            target.put("ziId", String.valueOf(hub));
            Device h = cloud.device(String.valueOf(hub));
            Map<String, Object> third = new LinkedHashMap<>();
            third.put("deviceId", d.id);
            third.put("gatewayName", h == null ? "" : String.valueOf(h.fields.getOrDefault("name", "")));
            data.put("thirdInfo", third);
        }
        if (d.status.get("alkElec") != null) { // a lock's batteries, as it last reported them
            Map<String, Object> third = (Map<String, Object>) data.computeIfAbsent("thirdInfo", k -> new LinkedHashMap<>(Map.of("deviceId", d.id)));
            third.put("electricitys", List.of(Map.of("alkElec", String.valueOf(d.status.get("alkElec")),
                    "litElec", String.valueOf(d.status.getOrDefault("litElec", "0")))));
        }
    }

    /** A scene panel (type 018): its keys run modes or answer device states. */
    private static boolean isScenePanel(Device d) {
        return "018".equals(String.valueOf(d.fields.get("deviceType")));
    }

    /**
     * Each key of a scene panel (as many as its deviceCount, else its subType, else the keys set
     * up) as subset/getControlKeys lists them: name "keyN", label the mode it runs (value its
     * modelId) or the device whose state sets it off (oper that state), fullName that label ("keyN"
     * while unset), disabled while nothing is set up on it.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> panelKeys(Device d) {
        Object scenes = d.fields.get("keyScenes");
        Map<String, Object> set = scenes instanceof Map ? (Map<String, Object>) scenes : Map.of();
        int count = 0;
        for (String k : new String[]{"deviceCount", "subType"}) {
            if (count == 0 && d.fields.get(k) != null && String.valueOf(d.fields.get(k)).matches("[1-6]")) {
                count = Integer.parseInt(String.valueOf(d.fields.get(k)));
            }
        }
        for (String pushKey : set.keySet()) {
            if (pushKey.matches("key[1-6]")) {
                count = Math.max(count, Integer.parseInt(pushKey.substring(3)));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            Object value = set.get("key" + i);
            Map<String, Object> setting = value instanceof Map ? (Map<String, Object>) value : null;
            Map<String, Object> key = new LinkedHashMap<>();
            key.put("name", "key" + i);
            String modelId = setting == null || setting.get("modelId") == null ? "" : String.valueOf(setting.get("modelId"));
            if (setting == null) {
                key.put("label", "");
                key.put("oper", "");
            } else if (!modelId.isEmpty()) {
                String mode = CloudScenes.of(cloud).modeName(modelId);
                key.put("label", mode == null ? "场景已删除" : mode);
                key.put("oper", "");
            } else {
                Device bound = cloud.device(String.valueOf(setting.get("bindDeviceId")));
                key.put("label", bound == null ? "设备已删除"
                        : String.valueOf(bound.fields.getOrDefault("name", bound.fields.getOrDefault("deviceName", bound.id))));
                key.put("oper", setting.get("oper") == null ? "" : String.valueOf(setting.get("oper")));
            }
            key.put("value", modelId);
            // A set key shows what it runs (the scene panel's grid shows fullName).
            key.put("fullName", setting == null ? "key" + i : key.get("label"));
            key.put("disabled", setting == null);
            out.add(key);
        }
        return out;
    }

    // ---------------------------------------------------------------- panels, Wi-Fi devices, found lights

    /**
     * GET subset/info?deviceId&deviceModel&deviceType: a Wi-Fi device's serial (thirdDeviceId,
     * else its id), ip, subType ("0" for none), and the voice hub it is bound to (subset/bindAiDevice)
     * as ziId and gatewayName; an unbound one answers ziId "wifi" + its id and no gatewayName.
     */
    private Reply info(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object hubId = d.fields.get("bindZiId");
        Device hub = hubId == null ? null : cloud.device(String.valueOf(hubId));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", d.id);
        data.put("thirdDeviceId", String.valueOf(d.fields.getOrDefault("thirdDeviceId", d.id)));
        data.put("ip", String.valueOf(d.fields.getOrDefault("ip", "")));
        data.put("subType", String.valueOf(d.fields.getOrDefault("subType", "0")));
        data.put("ziId", hub == null ? "wifi" + d.id : hub.id);
        data.put("gatewayName", hub == null ? "" : String.valueOf(hub.fields.getOrDefault("name", "")));
        return Reply.ok("success", data);
    }

    /** Form POST subset/wifi/resetFactory?deviceId&...: the Wi-Fi device goes back to the factory, out of the house. */
    private Reply wifiResetFactory(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (offline(d)) {
            return Reply.fail("设备不在线");
        }
        cloud.removeDevice(d.id);
        modes.remove(d.id);
        pairings.remove(d.id);
        return Reply.ok("已恢复出厂设置", null);
    }

    /**
     * Form POST zidevice/queryControlKey?deviceType&ziId&deviceId: a trigger's keys that run a mode
     * (subset/scene/setScene), as obj "key1".. -> {name (the mode's), modelId}.
     */
    private Reply queryControlKey(Request r) {
        Device d = known(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        for (Map<String, Object> key : keys(d)) {
            if (!String.valueOf(key.get("modelId")).isEmpty()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", key.get("label"));
                m.put("modelId", key.get("modelId"));
                obj.put(String.valueOf(key.get("name")), m);
            }
        }
        return Reply.withObj("success", obj);
    }

    /** A new sub-device behind the gateway, in the gateway's house. */
    private Device subDevice(Device hub, String deviceType, String deviceModel) {
        Device d = cloud.deviceOrNew("yd" + ids.incrementAndGet());
        d.fields.put("ziId", hub.id);
        if (hub.fields.get("houseId") != null) {
            d.fields.put("houseId", hub.fields.get("houseId"));
        }
        d.fields.put("deviceType", deviceType == null ? "" : deviceType);
        d.fields.put("deviceModel", deviceModel == null ? "" : deviceModel);
        return d;
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * JSON-body POST subset/addMulti?deviceModel&deviceType&ziId, body {yblId, yblType, items:
     * [{addressId, deviceName, subtype[, yblId, yblType]}]}: one device a item behind the gateway
     * (a light panel's channels share the body's yblId and take their order from the list). A
     * learnt 433 panel sends its code (body and items) and deviceCount instead of a yblId.
     */
    private Reply addMulti(Request r) {
        String ziId = r.param("ziId");
        Device hub = ziId == null || ziId.isEmpty() ? null : cloud.device(ziId);
        if (hub == null) {
            return Reply.fail("网关不存在");
        }
        JSONObject body = r.json();
        JSONArray items = body == null ? null : body.getJSONArray("items");
        if (items == null || items.isEmpty()) {
            return Reply.fail("请选择要添加的设备");
        }
        String type = r.param("deviceType");
        List<String> added = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String yblId = orDefault(item.getString("yblId"), body.getString("yblId"));
            String code = orDefault(item.getString("code"), body.getString("code"));
            if ((yblId == null || yblId.isEmpty()) && (code == null || code.isEmpty())) {
                return Reply.fail("设备编号为空");
            }
            Device d = subDevice(hub, type, r.param("deviceModel"));
            d.fields.put("yblId", orDefault(yblId, ""));
            if (code != null && !code.isEmpty()) {
                d.fields.put("code", code);
            }
            d.fields.put("yblType", orDefault(orDefault(item.getString("yblType"), body.getString("yblType")), ""));
            d.fields.put("order", String.valueOf(i + 1));
            d.fields.put("addressId", orDefault(item.getString("addressId"), ""));
            d.fields.put("subType", orDefault(item.getString("subtype"), "0"));
            d.fields.put("name", orDefault(item.getString("deviceName"), "009".equals(type) ? "窗帘" : "010".equals(type) ? "插座" : "新设备"));
            added.add(d.id);
        }
        return Reply.ok("添加成功", added);
    }

    /**
     * Form POST subset/light/ybl/add (and v1/ybl/add) ?ziId&yblDevices[&deviceModel&deviceType]:
     * yblDevices is the JSON list of found controllers, each with its lights [{addressId, order,
     * deviceName, lightType}]; each light becomes a light (008) behind the gateway.
     */
    private Reply yblAdd(Request r) {
        String ziId = r.param("ziId");
        Device hub = ziId == null || ziId.isEmpty() ? null : cloud.device(ziId);
        if (hub == null) {
            return Reply.fail("网关不存在");
        }
        JSONArray found;
        try {
            found = JSON.parseArray(r.param("yblDevices"));
        } catch (RuntimeException e) {
            found = null;
        }
        if (found == null || found.isEmpty()) {
            return Reply.fail("请选择灯光");
        }
        int count = 0;
        for (int i = 0; i < found.size(); i++) {
            JSONObject ybl = found.getJSONObject(i);
            JSONArray lights = ybl.getJSONArray("lights");
            for (int j = 0; lights != null && j < lights.size(); j++) {
                JSONObject light = lights.getJSONObject(j);
                Device d = subDevice(hub, orDefault(r.param("deviceType"), "008"), orDefault(r.param("deviceModel"), "2"));
                d.fields.put("yblId", orDefault(ybl.getString("yblId"), ""));
                d.fields.put("yblType", orDefault(ybl.getString("yblType"), ""));
                d.fields.put("order", orDefault(light.getString("order"), String.valueOf(j + 1)));
                d.fields.put("addressId", orDefault(light.getString("addressId"), ""));
                d.fields.put("subType", orDefault(light.getString("lightType"), "0"));
                d.fields.put("name", orDefault(light.getString("deviceName"), "灯光"));
                count++;
            }
        }
        return count == 0 ? Reply.fail("没有可添加的灯光") : Reply.ok("添加成功", null);
    }

    /**
     * Form POST subset/light/ybl/control?yblId&yblType&openFlag&lightOrder&ziId: the gateway
     * switches a found light (not yet added) to try it; sent on as the gateway's command.
     */
    private Reply yblControl(Request r) {
        String ziId = r.param("ziId");
        if (ziId == null || cloud.device(ziId) == null) {
            return Reply.fail("网关不在线");
        }
        String yblId = r.param("yblId");
        String flag = r.param("openFlag");
        if (yblId == null || yblId.isEmpty() || (!"0".equals(flag) && !"1".equals(flag))) {
            return Reply.fail("参数错误");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ziId", ziId);
        c.put("cmd", "ybl " + yblId + " " + r.param("lightOrder") + " " + flag);
        commands.add(c);
        return Reply.ok("发送成功", null);
    }

    // ---------------------------------------------------------------- a security device's detail

    /**
     * What subset/getDetail adds besides its own kind's details for a security device or lock's
     * page: the gateway it is behind as aiDevice {ziId, name, addressId}, apModel (that gateway's
     * model name, when stored), for a lock (023) its notice switches (unlock, call, alarm: "1" on),
     * and the device's serial number (sn) when stored.
     */
    private void securityDetail(Device d, Map<String, Object> data) {
        Device hub = d.fields.get("ziId") == null ? null : cloud.device(String.valueOf(d.fields.get("ziId")));
        if (hub != null) {
            Map<String, Object> ai = new LinkedHashMap<>();
            ai.put("ziId", hub.id);
            ai.put("name", hub.fields.getOrDefault("name", hub.fields.getOrDefault("deviceName", hub.id)));
            ai.put("addressId", String.valueOf(hub.fields.getOrDefault("addressId", "")));
            data.put("aiDevice", ai);
            if (hub.fields.get("thirdDeviceModel") != null) {
                data.put("apModel", hub.fields.get("thirdDeviceModel"));
            }
        }
        if (d.fields.get("sn") != null) {
            data.put("sn", d.fields.get("sn"));
        }
        if ("023".equals(d.fields.get("deviceType"))) {
            Map<String, Object> notify = new LinkedHashMap<>();
            for (String key : new String[]{"unlockNotifySwitch", "callNotifySwitch", "alarmNotifySwitch"}) {
                notify.put(key, String.valueOf(d.fields.getOrDefault(key, "0")));
            }
            data.put("notifySwitch", notify);
        }
    }

    /** The lock's notice switches (subset/doorLock/set*NotifySwitch), read back by securityDetail. */
    private void routeLockNotices() {
        for (String key : new String[]{"unlockNotifySwitch", "callNotifySwitch", "alarmNotifySwitch"}) {
            String path = "subset/doorLock/set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
            cloud.route(path, r -> flagSwitch(r, key));
        }
    }

    /**
     * JSON-body POST subset/doorLock/set{Unlock,Call,Alarm}NotifySwitch?deviceId&deviceModel&
     * deviceType&ziId&<key>=0|1 (whether the app is told when the lock is opened, its doorbell
     * rings or it raises an alarm), subset/setVoice?deviceId&voiceFlag=0|1 and
     * subset/setModeTriggerFlag?deviceId&modeTriggerFlag=0|1: the flag is kept as the device's field.
     */
    private Reply flagSwitch(Request r, String key) {
        Device d = known(r);
        String value = r.param(key);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(value) && !"1".equals(value)) {
            return Reply.fail(key + " 只能是 0 或 1");
        }
        d.fields.put(key, value);
        return Reply.ok("设置成功", null);
    }

    /** Whether the device, or the gateway it is behind, is offline (status online "0"). */
    private boolean offline(Device d) {
        Device gateway = d.fields.get("ziId") == null ? null : cloud.device(String.valueOf(d.fields.get("ziId")));
        return "0".equals(String.valueOf(d.status.get("online")))
                || gateway != null && gateway != d && "0".equals(String.valueOf(gateway.status.get("online")));
    }

    /**
     * An air conditioner's key (001, 057) moves the state it holds: temperature (16 to 30, from
     * 26), mode (cold 1, dehumidification 2, heat 4) and wind speed (0 to 3, round).
     */
    private static void airKey(Device d, String oper) {
        String type = String.valueOf(d.fields.get("deviceType"));
        if (!"001".equals(type) && !"057".equals(type)) {
            return;
        }
        String speed = String.valueOf(d.status.getOrDefault("speed", "0"));
        switch (oper) {
            case "tempUp":
            case "tempDown":
                stepTemp(d, oper, 30);
                break;
            case "cold":
                d.status.put("model", "1");
                break;
            case "dehumidification":
                d.status.put("model", "2");
                break;
            case "heat":
                d.status.put("model", "4");
                break;
            case "windSpeed":
            case "fanspeed":
                d.status.put("speed", String.valueOf(((speed.matches("\\d") ? Integer.parseInt(speed) : 0) + 1) % 4));
                break;
            default:
        }
    }

    /** The fields that the device pages read from every report; empty when the device holds none. */
    private static final List<String> REPORTED = List.of("openFlag", "brightness", "travelControl");

    /**
     * Pushes a device's new state, as a command or a mode changes it: the flat status (with each
     * REPORTED field, a hanger's flags "0" when unset) and the device (deviceType the request's,
     * else its own; ziId likewise; addressId), with a context (its gateway as macId, the device,
     * the same status as lastInfo) for the pages that read one; an air conditioner of type 001
     * is also reported as the gateway reports one (airStatus: ziId, switch, temp, model, speed).
     */
    void report(Device d, String deviceType, String ziId) {
        String type = deviceType != null ? deviceType : String.valueOf(d.fields.get("deviceType"));
        String zi = ziId != null ? ziId : String.valueOf(d.fields.getOrDefault("ziId", ""));
        Map<String, Object> state = new LinkedHashMap<>(d.status);
        REPORTED.forEach(k -> state.putIfAbsent(k, ""));
        if ("019".equals(String.valueOf(d.fields.get("deviceType")))) {
            HANGER_FLAGS.forEach(k -> state.putIfAbsent(k, "0")); // a hanger reports all its flags
        }
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("cmdType", "appControll");
        push.put("deviceType", type);
        push.put("deviceIds", d.id);
        push.put("ziId", zi);
        push.put("addressId", String.valueOf(d.fields.getOrDefault("addressId", "")));
        push.putAll(state);
        Map<String, Object> context = new LinkedHashMap<>();
        context.put("macId", zi);
        context.put("ziId", zi);
        context.put("deviceId", d.id);
        context.put("deviceType", type);
        context.put("lastInfo", state);
        push.put("context", context);
        cloud.push(JSON.toJSONString(push));
        if ("001".equals(type)) {
            Map<String, Object> air = new LinkedHashMap<>();
            air.put("cmdType", "airStatus");
            air.put("ziId", zi);
            air.put("deviceId", d.id);
            air.put("switch", d.status.getOrDefault("openFlag", "0"));
            air.put("temp", d.status.get("temp"));
            air.put("model", d.status.get("model"));
            air.put("speed", d.status.get("speed"));
            cloud.push(JSON.toJSONString(air));
        }
    }

    // ---------------------------------------------------------------- device pages' own commands and details

    /** A sofa's (058) modes, each a posture it takes. */
    private static final List<String> SOFA_MODES = List.of("office", "read", "movie", "relaxation", "rest");

    /**
     * The commands of a device page that the plain rules of subset/control don't cover: allOpen
     * and allClose switch a light and the colour controller related to it (field relatedId); a
     * sofa's mode is kept as status mode. Answers whether it was one of them.
     */
    private boolean pageOper(Device d, String oper) {
        if ("allOpen".equals(oper) || "allClose".equals(oper)) {
            String flag = "allOpen".equals(oper) ? "1" : "0";
            d.status.put("openFlag", flag);
            Device related = d.fields.get("relatedId") == null ? null : cloud.device(String.valueOf(d.fields.get("relatedId")));
            if (related != null) {
                related.status.put("openFlag", flag);
            }
            return true;
        }
        if ("058".equals(String.valueOf(d.fields.get("deviceType"))) && SOFA_MODES.contains(oper)) {
            d.status.put("mode", oper);
            return true;
        }
        return false;
    }

    /**
     * What subset/getDetail adds for a sensor's page: its last heartbeat (status lastHeartbeat, ms,
     * "" when none), whether it missed them (status longHeartbeat "1"), and a manipulator's power
     * (openFlag "1") and reversed direction (status reverse "1").
     */
    private void sensorDetail(Device d, Map<String, Object> data) {
        data.put("lastHeartbeat", String.valueOf(d.status.getOrDefault("lastHeartbeat", "")));
        data.put("longHeartbeat", "1".equals(String.valueOf(d.status.get("longHeartbeat"))));
        data.put("power", "1".equals(String.valueOf(d.status.get("openFlag"))));
        data.put("reverse", "1".equals(String.valueOf(d.status.get("reverse"))));
    }

    /** A clothes hanger's switches: the oper turns one on, the oper with "off" after it off. */
    private static final List<String> HANGER_FLAGS = List.of("light", "disinfect", "airdrying", "stoving", "anion", "voice");

    /** Device types of a thermostat (040), a fresh-air unit (049) and floor heating (050). */
    private static final List<String> CLIMATE = List.of("040", "049", "050");

    /**
     * A thermostat's, fresh-air unit's or floor heating's key moves the state it holds: tempSetN
     * sets the temperature to N, tempUp/tempDown step it (16 to 35, from 26), windSpeedHigh..Auto
     * set the speed (high, medium, low, auto), and any other key is the mode (cold, heat,
     * ventilate, intelligent...). Answers whether the device is of these kinds.
     */
    private static boolean climateKey(Device d, String oper) {
        if (!CLIMATE.contains(String.valueOf(d.fields.get("deviceType")))) {
            return false;
        }
        if (oper.matches("tempSet\\d+")) {
            d.status.put("temp", oper.substring(7));
        } else if ("tempUp".equals(oper) || "tempDown".equals(oper)) {
            stepTemp(d, oper, 35);
        } else if (oper.startsWith("windSpeed")) {
            d.status.put("speed", oper.substring(9).toLowerCase(java.util.Locale.ROOT));
        } else {
            d.status.put("model", oper);
        }
        return true;
    }

    /** tempUp or tempDown: the device's temperature (status temp, from 26) one degree up or down, kept from 16 to max. */
    private static void stepTemp(Device d, String oper, int max) {
        String temp = String.valueOf(d.status.getOrDefault("temp", "26"));
        int t = temp.matches("\\d+") ? Integer.parseInt(temp) : 26;
        d.status.put("temp", String.valueOf(Math.max(16, Math.min(max, t + ("tempUp".equals(oper) ? 1 : -1)))));
    }
}
