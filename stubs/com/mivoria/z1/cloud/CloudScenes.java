// Stand-in for the cloud's scene modes: the modes of each house, the device actions each mode
// runs and the timed entries that start them, in memory. A house has the four preset modes from
// the start (types "1" home, "2" away, "3" sleep, "4" wake-up), switched off and without device
// actions; scene/scenemode/syslist offers the presets the house has not activated yet, and
// scene/add activates one (with modelType) or makes a custom mode (type "254", optionally
// copying another mode's actions). The house's own list (selectModelTime with isCustom=1) holds
// the activated presets and the custom modes, in the order scene/houseScene/sort last gave.
// Requests without a houseId work on the account's own modes (the screens of the first app
// version send none), kept as the house "". A mode also has an other name (alias) that voice
// control answers to, and runs its device actions in an order the user can change.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class CloudScenes {
    static final String[][] PRESETS = {{"1", "回家模式"}, {"2", "离家模式"}, {"3", "睡眠模式"}, {"4", "起床模式"}};
    /** The type of a mode the user made, as the app's other custom things are coded. */
    static final String CUSTOM_TYPE = "254";
    /** activeModel: the mode has no device actions yet. */
    static final int FLAG_NOT_SET = 8001;
    /** activeModel: the mode is switched off. */
    static final int FLAG_OFF = 8002;

    /** One device action of a mode: which device, behind which gateway, and what it does. */
    static final class Control {
        String id;
        String deviceId;
        String ziId = "";
        String deviceType = "";
        String deviceModel = "";
        String cmdType = "1";
        Object settings = new JSONArray();
    }

    static final class Mode {
        String id;
        String house;
        String modelType;
        String modelName;
        /** The other name voice control answers to; "" for none. */
        String alias = "";
        String userId = "";
        boolean preset;
        /** In the house's own list: custom modes always, presets once activated. */
        boolean active;
        /** The mode's switch: 1 on, 0 off. */
        int flag;
        /** 1 while the mode shows on the home page, 0 once the device manager hides it. */
        int showFlag = 1;
        /** The batch light setting (scene/batchLight): "light" brightness, "color" warmth; 0 to 100. */
        final Map<String, Integer> batchLight = new LinkedHashMap<>();
        final List<Control> controls = new ArrayList<>();
        /** The gateways whose actions run together, as batchUpdateGroupModeControl last gave them. */
        List<Group> groups = new ArrayList<>();
    }

    static final class Timer {
        String id;
        String house;
        String modelId;
        String modelType;
        String execTime;
        int onceFlag;
        /** Seven '0'/'1', Monday first; all '0' for a one-time run. */
        String week = "0000000";
        int openFlag = 1;
        String groupId;
        String ziId;
    }

    private static final Map<CloudStandIn, CloudScenes> AREAS = new WeakHashMap<>();

    private final CloudStandIn cloud;
    /** House ("" for the account's own) -> its modes in list order. */
    private final Map<String, List<Mode>> houses = new LinkedHashMap<>();
    private final List<Timer> timers = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(100);

    CloudScenes(CloudStandIn cloud) {
        this.cloud = cloud;
        cloud.route("scene/houseScene/selectModelTime", r -> selectModelTime(r, true));
        // The house's timed modes and what they run: selectModelTime's list, hidden modes too.
        cloud.route("scene/houseScene/findTimeAndExecList", r -> selectModelTime(r, false));
        cloud.route("scene/houseScene/addModelTime", this::addModelTime);
        cloud.route("timeManager/updateSceneTime", this::updateSceneTime);
        cloud.route("scene/houseScene/sort", this::sort);
        cloud.route("scene/houseScene/activeModel", this::activeModel);
        cloud.route("scene/houseScene/checkModelStatus", this::checkModelStatus);
        cloud.route("scene/houseScene/updateModelBasic", this::updateModelBasic);
        cloud.route("scene/scenemode/syslist", this::syslist);
        cloud.route("scene/add", this::add);
        cloud.route("scene/houseScene/queryGroupModelDetail", this::queryGroupModelDetail);
        cloud.route("scene/houseScene/batchUpdateGroupModeControl", this::batchUpdateGroupModeControl);
        cloud.route("scene/houseScene/selectModelDetail", this::selectModelDetail);
        cloud.route("scene/houseScene/selectAllDevice", this::selectAllDevice);
        cloud.route("scene/houseScene/addModelControl", this::addModelControl);
        cloud.route("scene/houseScene/delModelControl", this::delModelControl);
        cloud.route("scene/houseScene/updateModelControl", this::updateModelControl);
        cloud.route("timeManager/deleteSceneTime", this::deleteSceneTime);
        cloud.route("scene/houseScene/modelAlias", this::modelAlias);
        cloud.route("scene/houseScene/setModelAlias", this::setModelAlias);
        cloud.route("scene/houseScene/modelControls", this::modelControls);
        cloud.route("scene/houseScene/sortModelControl", this::sortModelControl);
        cloud.route("scene/houseScene/delete", this::deleteMode);
        cloud.route("scene/houseScene/updateGroupName", this::updateGroupName);
        cloud.route("scene/houseScene/findDevicesByGroupId", this::findDevicesByGroupId);
        cloud.onReset(this::reset);
        synchronized (AREAS) {
            AREAS.put(cloud, this);
        }
    }

    /** The scenes area of that stand-in. */
    static CloudScenes of(CloudStandIn cloud) {
        synchronized (AREAS) {
            return AREAS.get(cloud);
        }
    }

    /** Shows (1) or hides (0) the mode on the home page; false when there is no such mode. */
    synchronized boolean setShowFlag(String modelId, int showFlag) {
        Mode m = modelId == null ? null : modeById(modelId);
        if (m != null) {
            m.showFlag = showFlag;
        }
        return m != null;
    }

    /** Keeps the mode's batch light setting (type "light" or "color"); false when there is no such mode. */
    synchronized boolean setBatchLight(String modelId, String type, int value) {
        Mode m = modelId == null ? null : modeById(modelId);
        if (m != null) {
            m.batchLight.put(type, value);
        }
        return m != null;
    }

    /** Runs the mode as activeModel does (a scene panel's key bound to it). */
    synchronized void runMode(String modelId) {
        runChecked(modelId == null ? null : modeById(modelId), null, null);
    }

    /** The name of the mode, or null when there is no such mode. */
    synchronized String modeName(String modelId) {
        Mode m = modelId == null ? null : modeById(modelId);
        return m == null ? null : m.modelName;
    }

    private synchronized void reset() {
        houses.clear();
        timers.clear();
    }

    // ---------------------------------------------------------------- state

    private String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    private static String house(CloudStandIn.Request r) {
        String h = r.param("houseId");
        return h == null ? "" : h;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The house's modes, starting with the four presets the first time the house is seen. */
    private List<Mode> modes(String house) {
        return houses.computeIfAbsent(house, h -> {
            List<Mode> list = new ArrayList<>();
            for (String[] p : PRESETS) {
                Mode m = new Mode();
                m.id = newId();
                m.house = h;
                m.modelType = p[0];
                m.modelName = p[1];
                m.preset = true;
                list.add(m);
            }
            return list;
        });
    }

    private Mode modeById(String id) {
        for (List<Mode> list : houses.values()) {
            for (Mode m : list) {
                if (m.id.equals(id)) {
                    return m;
                }
            }
        }
        return null;
    }

    private Mode preset(String house, String modelType) {
        for (Mode m : modes(house)) {
            if (m.preset && m.modelType.equals(modelType)) {
                return m;
            }
        }
        return null;
    }

    /** By modelId when one is given, else the house's preset of modelType. */
    private Mode mode(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        if (!empty(modelId)) {
            return modeById(modelId);
        }
        String type = r.param("modelType");
        return type == null ? null : preset(house(r), type);
    }

    private Timer timerOf(Mode m) {
        for (Timer t : timers) {
            if (t.modelId.equals(m.id)) {
                return t;
            }
        }
        return null;
    }

    /** The devices the cloud knows in the house (all of them for the account's own modes). */
    private List<CloudStandIn.Device> devices(String house) {
        List<CloudStandIn.Device> out = new ArrayList<>();
        for (CloudStandIn.Device d : cloud.devices()) {
            if (house.isEmpty() || house.equals(text(d.fields.get("houseId")))) {
                out.add(d);
            }
        }
        out.sort((a, b) -> a.id.compareTo(b.id));
        return out;
    }

    /** The device's room: its addressName, else the name of its room (addressId, floor) in its house. */
    private String roomName(CloudStandIn.Device d) {
        String name = text(d.fields.get("addressName"));
        return name.isEmpty() ? CloudHouses.roomName(CloudHouses.of(cloud).house(text(d.fields.get("houseId"))), d) : name;
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private Control controlFor(Mode m, String deviceId) {
        for (Control c : m.controls) {
            if (c.deviceId.equals(deviceId)) {
                return c;
            }
        }
        return null;
    }

    private String deviceName(String deviceId) {
        CloudStandIn.Device d = cloud.device(deviceId);
        String name = d == null ? "" : text(d.fields.get("name"));
        return name.isEmpty() ? deviceId : name;
    }

    // ---------------------------------------------------------------- JSON

    private Map<String, Object> modeJson(Mode m) {
        Map<String, Object> j = new LinkedHashMap<>();
        Timer t = timerOf(m);
        // "id" is the mode's run time, as the list hands it on to the detail screens.
        j.put("id", t == null ? "" : t.id);
        j.put("modelId", m.id);
        j.put("userId", m.userId);
        j.put("houseId", m.house);
        j.put("modelType", m.modelType);
        j.put("modelName", m.modelName);
        j.put("icon", "");
        j.put("flag", m.flag);
        j.put("basicSwitch", m.flag);
        j.put("showFlag", m.showFlag);
        if (t != null) {
            j.put("openFlag", t.openFlag);
            putTime(j, t);
        }
        // The gateways the mode's device actions run behind (id and name), one entry each, a group's once.
        Map<String, Object> execs = new LinkedHashMap<>();
        for (Control c : m.controls) {
            CloudStandIn.Device d = cloud.device(c.deviceId);
            String ziId = c.ziId.isEmpty() && d != null ? text(d.fields.get("ziId")) : c.ziId;
            if (!ziId.isEmpty()) {
                Group g = groupOf(m, ziId);
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("ziId", ziId);
                CloudStandIn.Device gateway = cloud.device(ziId);
                e.put("ziName", gateway == null ? "" : text(gateway.fields.get("name")));
                e.put("groupId", g == null ? "" : g.id);
                e.put("groupName", g == null ? "" : g.name);
                execs.putIfAbsent(g == null ? ziId : "group " + g.id, e);
            }
        }
        j.put("modeExecs", new ArrayList<>(execs.values()));
        return j;
    }

    private static void putTime(Map<String, Object> j, Timer t) {
        j.put("execTime", t.execTime);
        j.put("onceFlag", t.onceFlag);
        for (int i = 0; i < 7; i++) {
            j.put("weekNum" + (i + 1), String.valueOf(t.week.charAt(i)));
        }
    }

    private static Map<String, Object> timerJson(Timer t) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", t.id);
        j.put("modelId", t.modelId);
        j.put("modelType", t.modelType);
        j.put("houseId", t.house);
        j.put("openFlag", t.openFlag);
        putTime(j, t);
        if (t.groupId != null) {
            j.put("groupId", t.groupId);
        }
        if (t.ziId != null) {
            j.put("ziId", t.ziId);
        }
        return j;
    }

    private static CloudStandIn.Reply reply(int flag, String msg, String key, Object value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", flag);
        m.put("code", flag);
        m.put("msg", msg);
        if (key != null) {
            m.put(key, value);
        }
        return CloudStandIn.Reply.json(m);
    }

    // ---------------------------------------------------------------- modes

    /**
     * GET selectModelTime?[houseId][&isCustom=1][&modelType][&modelId]: data, the house's modes
     * (only its own list with isCustom=1, and with hide less the modes hidden from the home page),
     * each with its run time when it has one and modeExecs
     * [{ziId, ziName, groupId, groupName}], the gateways its device actions run behind; obj, the timed
     * entries of the house, of modelType and of modelId when given.
     */
    private synchronized CloudStandIn.Reply selectModelTime(CloudStandIn.Request r, boolean hide) {
        String house = house(r);
        boolean custom = "1".equals(r.param("isCustom"));
        String type = r.param("modelType");
        String modelId = r.param("modelId");
        List<Object> data = new ArrayList<>();
        for (Mode m : modes(house)) {
            if (!custom || m.active && !(hide && m.showFlag == 0)) {
                data.add(modeJson(m));
            }
        }
        List<Object> obj = new ArrayList<>();
        for (Timer t : timers) {
            if (t.house.equals(house) && (empty(type) || type.equals(t.modelType))
                    && (empty(modelId) || modelId.equals(t.modelId))) {
                obj.add(timerJson(t));
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        m.put("data", data);
        m.put("obj", obj);
        return CloudStandIn.Reply.json(m);
    }

    /** GET scene/scenemode/syslist?houseId: the presets the house can still activate. */
    private synchronized CloudStandIn.Reply syslist(CloudStandIn.Request r) {
        List<Object> data = new ArrayList<>();
        for (Mode m : modes(house(r))) {
            if (m.preset && !m.active) {
                Map<String, Object> j = new LinkedHashMap<>();
                j.put("name", m.modelName);
                j.put("code", m.modelType);
                j.put("modelType", m.modelType);
                j.put("icon", "");
                data.add(j);
            }
        }
        return CloudStandIn.Reply.ok("success", data);
    }

    /**
     * POST scene/add?houseId&modelName[&modelType][&copyModeId]: with modelType activates that
     * preset under the name given, else makes a custom mode, with copyModeId's device actions when
     * given. data: {id, modelId, modelType, modelName}.
     */
    private synchronized CloudStandIn.Reply add(CloudStandIn.Request r) {
        String house = house(r);
        String name = r.param("modelName");
        if (empty(name)) {
            return CloudStandIn.Reply.fail("请输入模式名称");
        }
        name = name.trim();
        for (Mode m : modes(house)) {
            if (m.active && m.modelName.equals(name)) {
                return CloudStandIn.Reply.fail("模式名称已存在");
            }
        }
        Mode copyFrom = null;
        String copyId = r.param("copyModeId");
        if (!empty(copyId)) {
            copyFrom = modeById(copyId);
            if (copyFrom == null) {
                return CloudStandIn.Reply.fail("要复制的模式不存在");
            }
        }
        Mode mode;
        String type = r.param("modelType");
        if (!empty(type)) {
            mode = preset(house, type);
            if (mode == null) {
                return CloudStandIn.Reply.fail("没有这个模式");
            }
            if (mode.active) {
                return CloudStandIn.Reply.fail("该模式已激活");
            }
        } else {
            mode = new Mode();
            mode.id = newId();
            mode.house = house;
            mode.modelType = CUSTOM_TYPE;
            modes(house).add(mode);
        }
        mode.modelName = name;
        mode.active = true;
        mode.flag = 1;
        if (r.param("userId") != null) {
            mode.userId = r.param("userId");
        }
        if (copyFrom != null) {
            for (Control c : copyFrom.controls) {
                Control copy = new Control();
                copy.id = newId();
                copy.deviceId = c.deviceId;
                copy.ziId = c.ziId;
                copy.deviceType = c.deviceType;
                copy.deviceModel = c.deviceModel;
                copy.cmdType = c.cmdType;
                copy.settings = c.settings;
                mode.controls.add(copy);
            }
        }
        // Activated presets go to the end of the house's own list, as new custom modes do.
        List<Mode> list = modes(house);
        list.remove(mode);
        list.add(mode);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", mode.id);
        data.put("modelId", mode.id);
        data.put("modelType", mode.modelType);
        data.put("modelName", mode.modelName);
        return CloudStandIn.Reply.ok("添加成功", data);
    }

    /** POST sort?sortInfos=modelId_rank,...: the house's list takes that order (rank 1 first). */
    private synchronized CloudStandIn.Reply sort(CloudStandIn.Request r) {
        String infos = r.param("sortInfos");
        if (empty(infos)) {
            return CloudStandIn.Reply.fail("sortInfos missing");
        }
        Map<Mode, Integer> ranks = new LinkedHashMap<>();
        for (String piece : infos.split(",")) {
            int cut = piece.lastIndexOf('_');
            Mode m = cut <= 0 ? null : modeById(piece.substring(0, cut));
            if (m == null) {
                return CloudStandIn.Reply.fail("模式不存在: " + piece);
            }
            try {
                ranks.put(m, Integer.parseInt(piece.substring(cut + 1)));
            } catch (NumberFormatException e) {
                return CloudStandIn.Reply.fail("bad rank: " + piece);
            }
        }
        for (List<Mode> list : houses.values()) {
            list.sort((a, b) -> Integer.compare(ranks.getOrDefault(a, Integer.MAX_VALUE),
                    ranks.getOrDefault(b, Integer.MAX_VALUE)));
        }
        return CloudStandIn.Reply.ok("排序成功", null);
    }

    /**
     * POST activeModel?userId&modelType&houseId[&modelId][&gatewayId&groupId]: runs the mode's
     * device actions (see run). A mode without actions answers 8001, a mode switched off 8002.
     */
    private synchronized CloudStandIn.Reply activeModel(CloudStandIn.Request r) {
        return runChecked(mode(r), r.param("gatewayId"), r.param("groupId"));
    }

    private CloudStandIn.Reply runChecked(Mode m, String gatewayId, String groupId) {
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        if (m.controls.isEmpty()) {
            return reply(FLAG_NOT_SET, "该模式还未设置设备动作", null, null);
        }
        if (m.flag == 0) {
            return reply(FLAG_OFF, "该模式未开启", null, null);
        }
        return run(m, gatewayId, groupId);
    }

    /**
     * POST updateModelBasic?userId&modelType&flag[&houseId&modelId&modelName]: switches the mode
     * on (1) or off (0). obj: {flag}.
     */
    private synchronized CloudStandIn.Reply updateModelBasic(CloudStandIn.Request r) {
        String flag = r.param("flag");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            return CloudStandIn.Reply.fail("flag must be 0 or 1");
        }
        Mode m = mode(r);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        m.flag = Integer.parseInt(flag);
        if (!empty(r.param("modelName"))) {
            m.modelName = r.param("modelName").trim();
        }
        if (!empty(r.param("userId"))) {
            m.userId = r.param("userId");
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("flag", m.flag);
        return reply(1, "设置成功", "obj", obj);
    }

    // ---------------------------------------------------------------- device actions

    /**
     * GET queryGroupModelDetail?houseId&modelType&modelId: data {flag, modeAiDevices: [{addressName,
     * floor, ziId, ziIds, gatewayName, execType "single" or "group", groupId, groupName, offline, controls:
     * [{id, ziId, deviceId, conndeviceId, conndeviceAddress, deviceName, deviceType, deviceModel,
     * subType, online, relatedStatus, cmdType, openFlag, settings}]}]}, one group per room and
     * gateway, one control per device of the house, openFlag 1 for those the mode runs.
     */
    private synchronized CloudStandIn.Reply queryGroupModelDetail(CloudStandIn.Request r) {
        Mode m = mode(r);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        Map<String, List<Object>> rooms = new LinkedHashMap<>();
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (CloudStandIn.Device d : devices(m.house)) {
            Control c = controlFor(m, d.id);
            Map<String, Object> j = new LinkedHashMap<>();
            String room = roomName(d);
            j.put("id", c == null ? "" : c.id);
            j.put("ziId", text(d.fields.get("ziId")));
            j.put("deviceId", d.id);
            j.put("conndeviceId", d.id);
            j.put("conndeviceAddress", room);
            j.put("subType", text(d.fields.get("subType")));
            j.put("online", text(d.status.getOrDefault("online", "1")));
            j.put("relatedStatus", "0");
            j.put("deviceName", deviceName(d.id));
            j.put("deviceType", text(d.fields.get("deviceType")));
            j.put("deviceModel", text(d.fields.get("deviceModel")));
            j.put("cmdType", c == null ? "1" : c.cmdType);
            j.put("openFlag", c == null ? 0 : 1);
            j.put("settings", c == null ? new JSONArray() : c.settings);
            String ziId = text(d.fields.get("ziId"));
            String key = room + "\u0000" + text(d.fields.get("floor")) + "\u0000" + ziId;
            rooms.computeIfAbsent(key, k -> new ArrayList<>()).add(j);
            groups.computeIfAbsent(key, k -> {
                CloudStandIn.Device hub = ziId.isEmpty() ? null : cloud.device(ziId);
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("addressName", room.isEmpty() ? "其他" : room);
                g.put("floor", text(d.fields.get("floor")));
                g.put("ziId", ziId);
                g.put("ziIds", ziId.isEmpty() ? List.of() : List.of(ziId));
                g.put("gatewayName", hub == null ? "" : text(hub.fields.getOrDefault("name", hub.fields.get("deviceName"))));
                Group group = groupOf(m, ziId);
                g.put("execType", group == null ? "single" : "group");
                g.put("groupId", group == null ? "" : group.id);
                g.put("groupName", group == null ? "" : group.name);
                g.put("offline", String.valueOf(hub != null && "0".equals(text(hub.status.get("online")))));
                return g;
            });
        }
        List<Object> devices = new ArrayList<>();
        rooms.forEach((key, controls) -> {
            Map<String, Object> j = groups.get(key);
            j.put("controls", controls);
            devices.add(j);
        });
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flag", m.flag);
        data.put("modeAiDevices", devices);
        return CloudStandIn.Reply.ok("success", data);
    }

    /**
     * POST batchUpdateGroupModeControl?houseId&modelId with body {"modeControls": [{id, ziId,
     * deviceId, deviceType, deviceModel, cmdType, settings}]}: the mode runs those actions, and
     * only those; with modeAiDevices, its gateway groups are those (see applyGroups).
     */
    private synchronized CloudStandIn.Reply batchUpdateGroupModeControl(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        Mode m = empty(modelId) ? null : modeById(modelId);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        JSONObject body = r.json();
        JSONArray list = body == null ? null : body.getJSONArray("modeControls");
        if (list == null) {
            return CloudStandIn.Reply.fail("modeControls missing");
        }
        List<Control> next = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            JSONObject item = list.getJSONObject(i);
            String deviceId = item.getString("deviceId");
            if (empty(deviceId)) {
                return CloudStandIn.Reply.fail("deviceId missing");
            }
            Control c = controlFor(m, deviceId);
            if (c == null) {
                c = new Control();
                c.id = newId();
                c.deviceId = deviceId;
            }
            c.ziId = text(item.get("ziId"));
            c.deviceType = text(item.get("deviceType"));
            c.deviceModel = text(item.get("deviceModel"));
            c.cmdType = empty(item.getString("cmdType")) ? "1" : item.getString("cmdType");
            c.settings = item.get("settings") == null ? new JSONArray() : item.get("settings");
            next.add(c);
        }
        m.controls.clear();
        m.controls.addAll(next);
        applyGroups(m, body.getJSONArray("modeAiDevices"));
        return CloudStandIn.Reply.ok("保存成功", null);
    }

    /**
     * GET selectModelDetail?modelType[&houseId]: data {flag, controlList: [{id, ziId,
     * conndeviceId, deviceName, cmdType}]}, the preset's switch and actions.
     */
    private synchronized CloudStandIn.Reply selectModelDetail(CloudStandIn.Request r) {
        Mode m = mode(r);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        List<Object> controls = new ArrayList<>();
        for (Control c : m.controls) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", c.id);
            j.put("ziId", c.ziId);
            j.put("conndeviceId", c.deviceId);
            j.put("deviceName", deviceName(c.deviceId));
            j.put("cmdType", c.cmdType);
            controls.add(j);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("flag", m.flag);
        data.put("controlList", controls);
        return CloudStandIn.Reply.ok("success", data);
    }

    /**
     * GET selectAllDevice?[houseId]: obj, one entry per gateway (ziId) with its place
     * (deviceAddress) and its devices by kind: list (infrared and others), lightLlist ("008"),
     * blindList ("009"), plugList ("010"), safeList ("012", "013"). Devices without a type are
     * left out.
     */
    private synchronized CloudStandIn.Reply selectAllDevice(CloudStandIn.Request r) {
        Map<String, Map<String, Object>> gateways = new LinkedHashMap<>();
        for (CloudStandIn.Device d : devices(house(r))) {
            String type = text(d.fields.get("deviceType"));
            if (type.isEmpty()) {
                continue;
            }
            String ziId = text(d.fields.get("ziId"));
            Map<String, Object> g = gateways.computeIfAbsent(ziId, k -> {
                Map<String, Object> j = new LinkedHashMap<>();
                String place = text(d.fields.get("addressName"));
                j.put("deviceAddress", place.isEmpty() ? null : place);
                for (String key : new String[]{"list", "lightLlist", "blindList", "plugList", "safeList"}) {
                    j.put(key, new ArrayList<>());
                }
                return j;
            });
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", d.id);
            j.put("ziId", ziId);
            j.put("deviceType", type);
            j.put("addressName", text(d.fields.get("addressName")));
            for (String key : new String[]{"lightType", "plugType", "blindType", "relatedStatus"}) {
                String v = text(d.fields.get(key));
                j.put(key, v.isEmpty() ? "0" : v);
            }
            String listKey;
            switch (type) {
                case "008":
                    listKey = "lightLlist";
                    break;
                case "009":
                    listKey = "blindList";
                    break;
                case "010":
                    listKey = "plugList";
                    break;
                case "012":
                case "013":
                    listKey = "safeList";
                    break;
                default:
                    listKey = "list";
                    break;
            }
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) g.get(listKey);
            list.add(j);
        }
        return reply(1, "success", "obj", new ArrayList<>(gateways.values()));
    }

    /**
     * POST addModelControl?modelType[&houseId]&controls=ziId_deviceType_deviceId,...: the preset
     * runs those devices too (switching them on).
     */
    private synchronized CloudStandIn.Reply addModelControl(CloudStandIn.Request r) {
        Mode m = mode(r);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        String controls = r.param("controls");
        if (empty(controls)) {
            return CloudStandIn.Reply.fail("controls missing");
        }
        List<Control> added = new ArrayList<>();
        for (String piece : controls.split(",")) {
            if (piece.isEmpty()) {
                continue;
            }
            String[] parts = piece.split("_", 3);
            if (parts.length != 3 || parts[2].isEmpty()) {
                return CloudStandIn.Reply.fail("bad control: " + piece);
            }
            if (controlFor(m, parts[2]) != null) {
                continue;
            }
            Control c = new Control();
            c.id = newId();
            c.ziId = parts[0];
            c.deviceType = parts[1];
            c.deviceId = parts[2];
            added.add(c);
        }
        m.controls.addAll(added);
        return CloudStandIn.Reply.ok("添加成功", null);
    }

    /** POST delModelControl?ids=id,...: removes those actions from their mode. */
    private synchronized CloudStandIn.Reply delModelControl(CloudStandIn.Request r) {
        String ids = r.param("ids");
        if (empty(ids)) {
            return CloudStandIn.Reply.fail("ids missing");
        }
        for (String id : ids.split(",")) {
            boolean found = false;
            for (List<Mode> list : houses.values()) {
                for (Mode m : list) {
                    for (Iterator<Control> it = m.controls.iterator(); it.hasNext(); ) {
                        if (it.next().id.equals(id)) {
                            it.remove();
                            found = true;
                        }
                    }
                }
            }
            if (!found) {
                return CloudStandIn.Reply.fail("动作不存在: " + id);
            }
        }
        return CloudStandIn.Reply.ok("删除成功", null);
    }

    /** POST updateModelControl?id&cmdType: the action switches its device on ("1") or off ("0"). */
    private synchronized CloudStandIn.Reply updateModelControl(CloudStandIn.Request r) {
        String cmdType = r.param("cmdType");
        if (!"0".equals(cmdType) && !"1".equals(cmdType)) {
            return CloudStandIn.Reply.fail("cmdType must be 0 or 1");
        }
        String id = r.param("id");
        for (List<Mode> list : houses.values()) {
            for (Mode m : list) {
                for (Control c : m.controls) {
                    if (c.id.equals(id)) {
                        c.cmdType = cmdType;
                        return CloudStandIn.Reply.ok("修改成功", null);
                    }
                }
            }
        }
        return CloudStandIn.Reply.fail("动作不存在");
    }

    // ---------------------------------------------------------------- alias and running order

    private Map<String, Object> aliasJson(Mode m) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("modelId", m.id);
        data.put("modelName", m.modelName);
        data.put("alias", m.alias);
        return data;
    }

    /** GET modelAlias?modelId: data {modelId, modelName, alias}. */
    private synchronized CloudStandIn.Reply modelAlias(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        Mode m = empty(modelId) ? null : modeById(modelId);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        return CloudStandIn.Reply.ok("success", aliasJson(m));
    }

    /**
     * POST setModelAlias?modelId&alias: the mode's other name ("" clears it), at most 12
     * characters and not a name or alias of another mode of the house. data as modelAlias.
     */
    private synchronized CloudStandIn.Reply setModelAlias(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        Mode m = empty(modelId) ? null : modeById(modelId);
        String alias = r.param("alias");
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        if (alias == null) {
            return CloudStandIn.Reply.fail("alias missing");
        }
        alias = alias.trim();
        if (alias.length() > 12) {
            return CloudStandIn.Reply.fail("别名不能超过12个字");
        }
        if (!alias.isEmpty()) {
            for (Mode other : modes(m.house)) {
                if (other != m && (alias.equals(other.modelName) || alias.equals(other.alias))) {
                    return CloudStandIn.Reply.fail("该名称已被其他场景使用");
                }
            }
        }
        m.alias = alias;
        return CloudStandIn.Reply.ok("设置成功", aliasJson(m));
    }

    /**
     * GET modelControls?modelId: data, the mode's device actions in the order it runs them, as
     * id, deviceId, deviceName, deviceType, cmdType.
     */
    private synchronized CloudStandIn.Reply modelControls(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        Mode m = empty(modelId) ? null : modeById(modelId);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        List<Object> data = new ArrayList<>();
        for (Control c : m.controls) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("id", c.id);
            j.put("deviceId", c.deviceId);
            j.put("deviceName", deviceName(c.deviceId));
            j.put("deviceType", c.deviceType);
            j.put("cmdType", c.cmdType);
            data.add(j);
        }
        return CloudStandIn.Reply.ok("success", data);
    }

    /** POST sortModelControl?modelId&ids=id,...: the mode runs its actions in that order (all of them named once). */
    private synchronized CloudStandIn.Reply sortModelControl(CloudStandIn.Request r) {
        String modelId = r.param("modelId");
        Mode m = empty(modelId) ? null : modeById(modelId);
        String ids = r.param("ids");
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        if (empty(ids)) {
            return CloudStandIn.Reply.fail("ids missing");
        }
        List<Control> ordered = new ArrayList<>();
        for (String id : ids.split(",")) {
            Control found = null;
            for (Control c : m.controls) {
                if (c.id.equals(id.trim())) {
                    found = c;
                }
            }
            if (found == null || ordered.contains(found)) {
                return CloudStandIn.Reply.fail("动作不存在: " + id);
            }
            ordered.add(found);
        }
        if (ordered.size() != m.controls.size()) {
            return CloudStandIn.Reply.fail("排序须包含该场景的全部动作");
        }
        m.controls.clear();
        m.controls.addAll(ordered);
        return CloudStandIn.Reply.ok("排序成功", null);
    }

    // ---------------------------------------------------------------- timed entries

    private static final String TIME = "([01]\\d|2[0-3]):[0-5]\\d";

    /** Checks execTime, onceFlag and week as given; null when they are fine, else the message. */
    private static String checkTime(String execTime, String onceFlag, String week) {
        if (execTime != null && !execTime.matches(TIME)) {
            return "请设置执行时间";
        }
        if (onceFlag != null && !"0".equals(onceFlag) && !"1".equals(onceFlag)) {
            return "onceFlag must be 0 or 1";
        }
        if ("0".equals(onceFlag) && (week == null || !week.matches("[01]{7}") || !week.contains("1"))) {
            return "请选择重复日期";
        }
        return null;
    }

    private static void applyTime(Timer t, String execTime, String onceFlag, String week) {
        if (execTime != null) {
            t.execTime = execTime;
        }
        if (onceFlag != null) {
            t.onceFlag = Integer.parseInt(onceFlag);
            t.week = t.onceFlag == 0 ? week : "0000000";
        }
    }

    /**
     * POST addModelTime?[modelId]&modelType&execTime&onceFlag[&week][&houseId][&groupId|&ziId]:
     * a new timed entry for the mode (modelId, else the house's preset of modelType), switched
     * on. data: {id}.
     */
    private synchronized CloudStandIn.Reply addModelTime(CloudStandIn.Request r) {
        Mode m = mode(r);
        if (m == null) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        String execTime = r.param("execTime");
        String onceFlag = r.param("onceFlag");
        String error = checkTime(execTime == null ? "" : execTime, onceFlag == null ? "" : onceFlag, r.param("week"));
        if (error != null) {
            return CloudStandIn.Reply.fail(error);
        }
        Timer t = new Timer();
        t.id = newId();
        t.house = m.house;
        t.modelId = m.id;
        t.modelType = m.modelType;
        t.groupId = r.param("groupId");
        t.ziId = r.param("ziId");
        applyTime(t, execTime, onceFlag, r.param("week"));
        timers.add(t);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", t.id);
        return CloudStandIn.Reply.ok("添加成功", data);
    }

    /** POST deleteSceneTime?id: the timed entry is gone. */
    private synchronized CloudStandIn.Reply deleteSceneTime(CloudStandIn.Request r) {
        String id = r.param("id");
        for (Iterator<Timer> it = timers.iterator(); it.hasNext(); ) {
            if (it.next().id.equals(id)) {
                it.remove();
                return CloudStandIn.Reply.ok("删除成功", null);
            }
        }
        return CloudStandIn.Reply.fail("定时不存在");
    }

    /**
     * POST updateSceneTime?id[&modelType][&execTime][&onceFlag[&week]][&openFlag]: changes what
     * is given of the entry; a preset modelType moves it to that preset.
     */
    private synchronized CloudStandIn.Reply updateSceneTime(CloudStandIn.Request r) {
        String id = r.param("id");
        Timer t = null;
        for (Timer each : timers) {
            if (each.id.equals(id)) {
                t = each;
            }
        }
        if (t == null) {
            return CloudStandIn.Reply.fail("定时不存在");
        }
        String execTime = r.param("execTime");
        String onceFlag = r.param("onceFlag");
        String openFlag = r.param("openFlag");
        String error = checkTime(execTime, onceFlag, r.param("week"));
        if (error == null && openFlag != null && !"0".equals(openFlag) && !"1".equals(openFlag)) {
            error = "openFlag must be 0 or 1";
        }
        if (error != null) {
            return CloudStandIn.Reply.fail(error);
        }
        String type = r.param("modelType");
        if (!empty(type) && !type.equals(t.modelType)) {
            Mode owner = modeById(t.modelId);
            Mode to = owner != null && owner.preset ? preset(t.house, type) : null;
            if (to != null) {
                t.modelId = to.id;
            }
            t.modelType = type;
        }
        applyTime(t, execTime, onceFlag, r.param("week"));
        if (openFlag != null) {
            t.openFlag = Integer.parseInt(openFlag);
        }
        return CloudStandIn.Reply.ok("修改成功", null);
    }

    /**
     * JSON POST scene/houseScene/delete?modeId&houseId: the mode's timed entries go; a custom mode
     * is removed, a preset goes back to the offer (off, no device actions, out of the house's list).
     * {flag, msg}.
     */
    private synchronized CloudStandIn.Reply deleteMode(CloudStandIn.Request r) {
        Mode m = empty(r.param("modeId")) ? null : modeById(r.param("modeId"));
        if (m == null || (!empty(r.param("houseId")) && !r.param("houseId").equals(m.house))) {
            return CloudStandIn.Reply.fail("模式不存在");
        }
        if (m.preset) {
            m.active = false;
            m.flag = 0;
            m.controls.clear();
        } else {
            modes(m.house).remove(m);
        }
        timers.removeIf(t -> t.modelId.equals(m.id));
        return CloudStandIn.Reply.ok("删除成功", null);
    }

    /**
     * POST checkModelStatus?userId&modelType&houseId[&modelId]: flag 1 when the mode has device
     * actions to run, flag 0 when it has none yet (or is unknown).
     */
    private synchronized CloudStandIn.Reply checkModelStatus(CloudStandIn.Request r) {
        Mode m = mode(r);
        if (m == null || m.controls.isEmpty()) {
            return CloudStandIn.Reply.fail(m == null ? "模式不存在" : "该模式还未设置设备动作");
        }
        return CloudStandIn.Reply.ok("success", null);
    }

    // ---------------------------------------------------------------- gateway groups and running

    /** Gateways of a mode whose device actions run as one (a combination the user named). */
    static final class Group {
        String id;
        String name;
        List<String> ziIds;
    }

    private static Group groupOf(Mode m, String ziId) {
        for (Group g : m.groups) {
            if (g.ziIds.contains(ziId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * The mode's groups as the detail screen sends them (modeAiDevices: [{execType, ziIds,
     * groupName}], one entry per room, so a group comes several times); a group keeps its id and
     * name while its gateways stay the same. Nothing sent keeps the groups as they are.
     */
    private void applyGroups(Mode m, JSONArray aiDevices) {
        if (aiDevices == null) {
            return;
        }
        List<Group> next = new ArrayList<>();
        for (int i = 0; i < aiDevices.size(); i++) {
            JSONObject item = aiDevices.getJSONObject(i);
            JSONArray ids = item.getJSONArray("ziIds");
            if (!"group".equals(item.getString("execType")) || ids == null || ids.size() < 2) {
                continue;
            }
            List<String> ziIds = ids.toJavaList(String.class);
            boolean known = false;
            for (Group g : next) {
                known |= g.ziIds.containsAll(ziIds) && ziIds.containsAll(g.ziIds);
            }
            if (known) {
                continue;
            }
            Group g = new Group();
            g.ziIds = ziIds;
            for (Group old : m.groups) {
                if (old.ziIds.containsAll(ziIds) && ziIds.containsAll(old.ziIds)) {
                    g.id = old.id;
                    g.name = old.name;
                }
            }
            if (g.id == null) {
                g.id = newId();
                g.name = empty(item.getString("groupName")) ? "组合" + (next.size() + 1) : item.getString("groupName");
            }
            next.add(g);
        }
        m.groups = next;
    }

    private Group groupById(String groupId) {
        for (List<Mode> list : houses.values()) {
            for (Mode m : list) {
                for (Group g : m.groups) {
                    if (g.id.equals(groupId)) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Runs the mode's actions, all of them, or those behind one gateway (gatewayId) or of one
     * group (groupId): each device the cloud knows online takes the action's state (a light also
     * the mode's batch light setting), and the cloud
     * tells the app over the socket as a device command reports it. data {success,
     * failed}: the device ids that ran it and those offline.
     */
    private CloudStandIn.Reply run(Mode m, String gatewayId, String groupId) {
        List<String> ziIds = null;
        if (!empty(groupId)) {
            Group g = groupById(groupId);
            if (g == null) {
                return CloudStandIn.Reply.fail("组合不存在");
            }
            ziIds = g.ziIds;
        } else if (!empty(gatewayId)) {
            ziIds = List.of(gatewayId);
        }
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        for (Control c : m.controls) {
            CloudStandIn.Device d = cloud.device(c.deviceId);
            String ziId = c.ziId.isEmpty() && d != null ? text(d.fields.get("ziId")) : c.ziId;
            if (ziIds != null && !ziIds.contains(ziId)) {
                continue;
            }
            if (d == null || "0".equals(text(d.status.get("online")))) {
                failed.add(c.deviceId);
                continue;
            }
            d.status.put("openFlag", c.cmdType);
            success.add(c.deviceId);
            // A light switched on takes the mode's batch setting: its brightness, and its colour
            // controller (relatedId) the warmth as its brightness, as the light's page reads them.
            if ("1".equals(c.cmdType) && "008".equals(text(d.fields.get("deviceType")))) {
                CloudStandIn.Device colour = cloud.device(text(d.fields.get("relatedId")));
                if (m.batchLight.containsKey("light")) {
                    d.status.put("brightness", String.valueOf(m.batchLight.get("light")));
                }
                if (colour != null && m.batchLight.containsKey("color")) {
                    colour.status.put("brightness", String.valueOf(m.batchLight.get("color")));
                    CloudDevices.of(cloud).report(colour, null, ziId);
                }
            }
            CloudDevices.of(cloud).report(d, null, ziId);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("success", success);
        data.put("failed", failed);
        return CloudStandIn.Reply.ok("开启成功", data);
    }

    /** POST updateGroupName?groupId&groupName: the group's new name. */
    private synchronized CloudStandIn.Reply updateGroupName(CloudStandIn.Request r) {
        String name = r.param("groupName");
        Group g = empty(r.param("groupId")) ? null : groupById(r.param("groupId"));
        if (g == null) {
            return CloudStandIn.Reply.fail("组合不存在");
        }
        if (empty(name)) {
            return CloudStandIn.Reply.fail("请输入组合名称");
        }
        g.name = name.trim();
        return CloudStandIn.Reply.ok("修改成功", null);
    }

    /** GET findDevicesByGroupId?groupId: data, the group's gateways [{ziId, gatewayName, addressName}]. */
    private synchronized CloudStandIn.Reply findDevicesByGroupId(CloudStandIn.Request r) {
        Group g = empty(r.param("groupId")) ? null : groupById(r.param("groupId"));
        if (g == null) {
            return CloudStandIn.Reply.fail("组合不存在");
        }
        List<Object> data = new ArrayList<>();
        for (String ziId : g.ziIds) {
            CloudStandIn.Device hub = cloud.device(ziId);
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("ziId", ziId);
            j.put("gatewayName", hub == null ? "" : text(hub.fields.getOrDefault("name", "")));
            j.put("addressName", hub == null ? "" : roomName(hub));
            data.add(j);
        }
        return CloudStandIn.Reply.ok("success", data);
    }
}
