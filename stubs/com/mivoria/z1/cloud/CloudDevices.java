// Stand-in for the device area of the app's cloud: commands to gateways (exec/send) and to
// sub-devices (subset/control, subset/extend), which change the state the cloud holds for the
// device and are pushed on the socket as a status change; a sub-device's details (its response
// settings and aliases), deleting it, the devices on its panel, its voice flag, the smart-switch
// lights behind a gateway, a light's stored modes, and the kinetic-switch pairings asked for.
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
        cloud.route("subset/control", this::control);
        cloud.route("subset/extend", this::extend);
        cloud.route("subset/getDetail", this::detail);
        cloud.route("subset/delete", this::delete);
        cloud.route("subset/setVoice", this::setVoice);
        cloud.route("subset/setDeviceAlias", this::setAlias);
        cloud.route("subset/light/default/listMultiway", this::panelDevices);
        cloud.route("subset/light/list", this::lights);
        cloud.route("subsetmode/list", this::modeList);
        cloud.route("subsetmode/save", this::modeSave);
        cloud.route("ybl/pairingKineticSwitch", this::pair);
        cloud.route("ybl/clearKineticSwitch", this::clearPairing);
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
     * {"addition":{..}}: power/open and poweroff/close switch the device (openFlag); x_open and
     * x_close set the flag x ("light_sensation_open": lightSensation "1"); a value sets the
     * setting the oper names ("light_source": lightSource); an addition's entries set themselves
     * ("dimming" with brightness). The new status is pushed on the socket.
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
        JSONObject body = r.json();
        Object value = body == null ? null : body.get("value");
        JSONObject addition = body == null ? null : body.getJSONObject("addition");
        if ("power".equals(oper) || "open".equals(oper)) {
            d.status.put("openFlag", "1");
        } else if ("poweroff".equals(oper) || "close".equals(oper)) {
            d.status.put("openFlag", "0");
        } else if (value != null) {
            d.status.put(camel(oper), String.valueOf(value));
        } else if (oper.endsWith("_open") || oper.endsWith("_close")) {
            d.status.put(camel(oper.substring(0, oper.lastIndexOf('_'))), oper.endsWith("_open") ? "1" : "0");
        } else if (addition == null || addition.isEmpty()) {
            return Reply.fail("不支持的操作 " + oper);
        }
        if (addition != null) {
            addition.forEach((k, v) -> d.status.put(k, String.valueOf(v)));
        }
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("cmdType", "appControll");
        push.put("deviceType", r.param("deviceType"));
        push.put("deviceIds", d.id);
        push.put("ziId", r.param("ziId"));
        push.putAll(d.status);
        cloud.push(JSON.toJSONString(push));
        return Reply.ok("控制成功", new LinkedHashMap<>(d.status));
    }

    /**
     * JSON-body POST subset/extend?deviceId&method: resetFactory puts the response settings back
     * to their factory values; getSampling answers the light level the device last reported
     * (status lightSample) as data. A third-party panel's sync methods are CloudLogs'.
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
        return Reply.ok("success", data);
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

    /** JSON-body POST subset/setVoice?deviceId&voiceFlag=0|1. */
    private Reply setVoice(Request r) {
        Device d = known(r);
        String flag = r.param("voiceFlag");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(flag) && !"1".equals(flag)) {
            return Reply.fail("voiceFlag 只能是 0 或 1");
        }
        d.fields.put("voiceFlag", flag);
        return Reply.ok("设置成功", null);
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
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        m.put("obj", obj);
        return Reply.json(m);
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
}
