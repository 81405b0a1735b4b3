// Stand-in for the cloud's automation and device-linkage area: the devices of a house that an
// automation can use (automation/subset/list), the functions a device offers to an automation part
// (automation/subset/opers), the sensors a trigger panel can bind (subset/scene/safetyBindList),
// what a trigger panel's key runs (subset/scene/setScene), a lock's scene-mode linkages
// (subset/sceneModeTrigger/set), the batch light setting of a house layout's mode
// (scene/batchLight), and the house's automations (automation/list, automation/detail,
// automation/save, automation/switch, automation/delete): each a name, its trigger conditions
// (a device function or a time), the conditions that must hold and the device actions, checked
// against the devices and their functions when saved. Devices are the CloudStandIn's: their fields "name", "deviceType",
// "deviceModel", "subType", "addressId", "ziId" and "houseId" as the app or a test stored them.
// A key's setting is kept in its device's field "keyScenes" (pushKey -> what was sent), a lock's
// linkages in "modeTrigger" (unlock) and "lockModeTrigger" (lock), as the lock's detail shows
// them.
package com.mivoria.z1.cloud;

import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

final class CloudAutomation {
    private static final String TRIGGER = "triggerCondition";
    private static final String EXEC = "execCondition";
    private static final String ACTION = "action";

    /** One function of a device kind: its code, the automation parts it serves, its options. */
    private static final class Oper {
        final String name;
        final Set<String> parts;
        final String[][] options;

        Oper(String name, List<String> parts, String[]... options) {
            this.name = name;
            this.parts = Set.copyOf(parts);
            this.options = options;
        }
    }

    private static final List<String> ALL = Arrays.asList(TRIGGER, EXEC, ACTION);
    private static final List<String> CONDITIONS = Arrays.asList(TRIGGER, EXEC);
    private static final String[] ON = {"开", "poweron"};
    private static final String[] OFF = {"关", "poweroff"};
    private static final String[] OPEN = {"打开", "open"};
    private static final String[] CLOSE = {"关闭", "close"};
    private static final String[] STOP = {"暂停", "stop"};
    private static final String[] PRESS = {"按下", "press"};

    /** The functions of each device kind (deviceType), as the devices' models define them. */
    private static final Map<String, List<Oper>> OPERS = new ConcurrentHashMap<>();

    static {
        List<Oper> curtain = Arrays.asList(new Oper("switch", List.of(ACTION), OPEN, CLOSE, STOP),
                new Oper("travelControl", List.of(EXEC, ACTION)));
        List<Oper> openClose = List.of(new Oper("switch", List.of(ACTION), OPEN, CLOSE));
        OPERS.put("001", Arrays.asList(new Oper("switch", ALL, ON, OFF),
                new Oper("mode", List.of(EXEC, ACTION), new String[]{"制冷", "cool"}, new String[]{"制热", "heat"},
                        new String[]{"除湿", "dehumidification"}, new String[]{"送风", "wind"}),
                new Oper("tempSet", ALL)));
        OPERS.put("008", Arrays.asList(new Oper("switch", ALL, ON, OFF), new Oper("brightness", ALL)));
        OPERS.put("009", curtain);
        OPERS.put("025", curtain);
        OPERS.put("026", curtain);
        OPERS.put("010", List.of(new Oper("switch", ALL, ON, OFF)));
        OPERS.put("019", openClose);
        OPERS.put("021", openClose);
        OPERS.put("040", List.of(new Oper("tempSet", CONDITIONS)));
        OPERS.put("012", List.of(new Oper("safetyAlarm", CONDITIONS, OPEN, CLOSE)));
        OPERS.put("013", List.of(new Oper("safetyAlarm", CONDITIONS, new String[]{"有人", "someone"},
                new String[]{"无人", "nobody"})));
        List<Oper> alarm = List.of(new Oper("safetyAlarm", List.of(TRIGGER), new String[]{"报警", "alarm"}));
        OPERS.put("014", alarm);
        OPERS.put("015", alarm);
        OPERS.put("016", alarm);
        OPERS.put("023", List.of(new Oper("safetySwitch", CONDITIONS, new String[]{"开锁", "unlock"},
                new String[]{"上锁", "lock"})));
        OPERS.put("024", List.of(new Oper("key", List.of(TRIGGER), PRESS)));
        OPERS.put("048", List.of(new Oper("key", List.of(TRIGGER), PRESS)));
    }

    private final CloudStandIn cloud;
    /** The automations, oldest first: id, houseId, name, openFlag and the three lists. */
    private final List<Map<String, Object>> automations = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    CloudAutomation(CloudStandIn cloud) {
        this.cloud = cloud;
        cloud.route("automation/subset/list", this::list);
        cloud.route("automation/subset/opers", this::opers);
        cloud.route("subset/scene/safetyBindList", this::safetyBindList);
        cloud.route("subset/scene/setScene", this::setScene);
        cloud.route("subset/sceneModeTrigger/set", this::sceneModeTrigger);
        cloud.route("scene/batchLight", this::batchLight);
        cloud.route("automation/list", this::automationList);
        cloud.route("automation/detail", this::automationDetail);
        cloud.route("automation/save", this::automationSave);
        cloud.route("automation/switch", this::automationSwitch);
        cloud.route("automation/delete", this::automationDelete);
        cloud.onReset(automations::clear);
    }

    private static String text(Device d, String field) {
        Object v = d.fields.get(field);
        return v == null ? "" : v.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The functions of a device kind that serve an automation part (all parts for null). */
    private static List<Oper> opersOf(String deviceType, String part) {
        List<Oper> out = new ArrayList<>();
        for (Oper o : OPERS.getOrDefault(deviceType, List.of())) {
            if (part == null || o.parts.contains(part)) {
                out.add(o);
            }
        }
        return out;
    }

    /** A device as the pickers list it. */
    private static Map<String, Object> entry(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("ziId", text(d, "ziId"));
        m.put("name", text(d, "name"));
        m.put("deviceType", text(d, "deviceType"));
        m.put("deviceModel", text(d, "deviceModel"));
        m.put("subType", text(d, "subType"));
        m.put("addressId", text(d, "addressId"));
        return m;
    }

    /** The devices of a house (every house for ""), but one, with functions for the part, by id. */
    private List<Map<String, Object>> devicesFor(String houseId, String part, String leaveOut) {
        List<Device> found = new ArrayList<>();
        for (Device d : cloud.devices()) {
            if ((empty(houseId) || houseId.equals(text(d, "houseId"))) && !d.id.equals(leaveOut)
                    && !opersOf(text(d, "deviceType"), part).isEmpty()) {
                found.add(d);
            }
        }
        found.sort(Comparator.comparing(d -> d.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : found) {
            out.add(entry(d));
        }
        return out;
    }

    /** GET api/automation/subset/list?houseId&supportType: the house's devices that serve the part. */
    private Reply list(Request r) {
        String houseId = r.param("houseId");
        String part = r.param("supportType");
        if (empty(houseId)) {
            return Reply.fail("请先选择家庭");
        }
        if (!ALL.contains(part)) {
            return Reply.fail("supportType must be " + ALL);
        }
        return Reply.ok("success", devicesFor(houseId, part, null));
    }

    /**
     * GET api/automation/subset/opers?gatewayId&deviceType&deviceId&deviceModel&supportType[&operName]:
     * data.opers, the device's functions for the part, none chosen yet (value and symbol "").
     */
    private Reply opers(Request r) {
        String id = r.param("deviceId");
        Device d = empty(id) ? null : cloud.device(id);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String part = r.param("supportType");
        String operName = r.param("operName");
        List<Map<String, Object>> opers = new ArrayList<>();
        for (Oper o : opersOf(text(d, "deviceType"), ALL.contains(part) ? part : "")) {
            if (!empty(operName) && !operName.equals(o.name)) {
                continue;
            }
            List<Map<String, Object>> options = new ArrayList<>();
            for (String[] option : o.options) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", option[0]);
                m.put("value", option[1]);
                options.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", o.name);
            m.put("value", "");
            m.put("symbol", "");
            m.put("options", options);
            opers.add(m);
        }
        if (opers.isEmpty()) {
            return Reply.fail("该设备不支持此设置");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("opers", opers);
        return Reply.ok("success", data);
    }

    /**
     * GET api/subset/scene/safetyBindList?deviceId&deviceModel&deviceType&ziId: the devices of the
     * trigger panel's house that can trigger it (sensors, locks, switches), the panel left out.
     */
    private Reply safetyBindList(Request r) {
        String id = r.param("deviceId");
        Device panel = empty(id) ? null : cloud.device(id);
        if (panel == null) {
            return Reply.fail("设备不存在");
        }
        return Reply.ok("success", devicesFor(text(panel, "houseId"), TRIGGER, panel.id));
    }

    /**
     * JSON-body POST api/subset/scene/setScene?deviceId&deviceModel&deviceType&pushKey&ziId and
     * either modelId (the scene the key runs) or bindDeviceId&bindDeviceModel&bindDeviceType&
     * bindZiId&oper (the device state that sets the key off): kept under the key.
     */
    @SuppressWarnings("unchecked")
    private Reply setScene(Request r) {
        String id = r.param("deviceId");
        Device d = empty(id) ? null : cloud.device(id);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String pushKey = r.param("pushKey");
        if (empty(pushKey)) {
            return Reply.fail("pushKey missing");
        }
        Map<String, Object> setting = r.fields();
        setting.remove("deviceId");
        setting.remove("pushKey");
        if (empty(r.param("modelId"))) {
            String bindId = r.param("bindDeviceId");
            Device bound = empty(bindId) ? null : cloud.device(bindId);
            if (bound == null) {
                return Reply.fail("请选择情景模式或触发设备");
            }
            String oper = r.param("oper");
            boolean known = false;
            for (Oper o : opersOf(text(bound, "deviceType"), TRIGGER)) {
                for (String[] option : o.options) {
                    known |= option[1].equals(oper);
                }
                known |= o.options.length == 0 && !empty(oper);
            }
            if (!known) {
                return Reply.fail("请选择触发功能");
            }
        }
        Map<String, Object> keys = (Map<String, Object>) d.fields.computeIfAbsent("keyScenes",
                k -> new ConcurrentHashMap<String, Object>());
        keys.put(pushKey, setting);
        return Reply.ok("设置成功", null);
    }

    /**
     * JSON-body POST api/subset/sceneModeTrigger/set?deviceId&deviceModel&deviceType&modeId&
     * validTimeAfter&type&autoCloseAfterTrigger: sets the lock's unlock or lock linkage (type
     * "unlock" or "lock") to run the mode after validTimeAfter seconds; an empty modeId clears it.
     */
    private Reply sceneModeTrigger(Request r) {
        String id = r.param("deviceId");
        Device d = empty(id) ? null : cloud.device(id);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String type = r.param("type");
        String field = "unlock".equals(type) ? "modeTrigger" : "lock".equals(type) ? "lockModeTrigger" : null;
        if (field == null) {
            return Reply.fail("type must be unlock or lock");
        }
        String modeId = r.param("modeId");
        if (empty(modeId)) {
            d.fields.remove(field);
            return Reply.ok("清除成功", null);
        }
        int delay;
        try {
            delay = Integer.parseInt(r.param("validTimeAfter"));
        } catch (RuntimeException e) {
            delay = -1;
        }
        if (delay < 0) {
            return Reply.fail("请设置缓冲时间");
        }
        Map<String, Object> trigger = new LinkedHashMap<>();
        trigger.put("type", type);
        trigger.put("modeId", modeId);
        trigger.put("validTimeAfter", delay);
        trigger.put("autoCloseAfterTrigger", String.valueOf("true".equals(r.param("autoCloseAfterTrigger"))));
        d.fields.put(field, trigger);
        return Reply.ok("设置成功", null);
    }

    /**
     * Form POST api/scene/batchLight: brightness (0 to 100), lightType ("light" brightness or
     * "color" warmth), houseId and modeId; checked and kept with the mode, whose run gives its
     * lights that setting (CloudScenes).
     */
    private Reply batchLight(Request r) {
        if (empty(r.param("modeId")) || empty(r.param("houseId"))) {
            return Reply.fail("请先选择模式");
        }
        String type = r.param("lightType");
        if (!"light".equals(type) && !"color".equals(type)) {
            return Reply.fail("lightType must be light or color");
        }
        int value;
        try {
            value = Integer.parseInt(r.param("brightness"));
        } catch (RuntimeException e) {
            value = -1;
        }
        if (value < 0 || value > 100) {
            return Reply.fail("亮度应在0到100之间");
        }
        if (!CloudScenes.of(cloud).setBatchLight(r.param("modeId"), type, value)) {
            return Reply.fail("模式不存在");
        }
        return Reply.ok("设置成功", null);
    }

    // ---------------------------------------------------------------- automations

    private Map<String, Object> automation(String id) {
        for (Map<String, Object> a : automations) {
            if (a.get("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** GET api/automation/list?houseId: the house's automations, oldest first, with their parts. */
    private Reply automationList(Request r) {
        String houseId = r.param("houseId");
        if (empty(houseId)) {
            return Reply.fail("请先选择家庭");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : automations) {
            if (houseId.equals(a.get("houseId"))) {
                out.add(new LinkedHashMap<>(a));
            }
        }
        return Reply.ok("success", out);
    }

    /** GET api/automation/detail?id: the automation, or flag 0 when it is unknown. */
    private Reply automationDetail(Request r) {
        Map<String, Object> a = automation(r.param("id"));
        return a == null ? Reply.fail("自动化不存在") : Reply.ok("success", new LinkedHashMap<>(a));
    }

    /** Why a device part can't serve, or null: the device must be known and offer the function. */
    private String checkDevicePart(JSONObject part, String supportType, String functionName) {
        Device d = empty(part.getString("deviceId")) ? null : cloud.device(part.getString("deviceId"));
        if (d == null) {
            return "设备不存在";
        }
        for (Oper o : opersOf(text(d, "deviceType"), supportType)) {
            if (o.name.equals(functionName)) {
                return null;
            }
        }
        return "该设备不支持此设置";
    }

    /**
     * JSON-body POST api/automation/save: {id (to change one) | houseId, name, openFlag,
     * triggerConditions:[{type "device"|"timer", deviceId, name, symbol, value | time, week1..7}],
     * execConditions:[{type, deviceId, name, symbol, value}], actions:[{action:{deviceId,
     * opers:[{name, symbol, value}]}}]}: a name, a trigger and an action are needed, and each
     * device must offer the function for its part. data {id}.
     */
    private Reply automationSave(Request r) {
        JSONObject body = r.json();
        if (body == null) {
            return Reply.fail("参数错误");
        }
        String id = body.getString("id");
        Map<String, Object> old = empty(id) ? null : automation(id);
        if (!empty(id) && old == null) {
            return Reply.fail("自动化不存在");
        }
        String houseId = old != null ? (String) old.get("houseId") : body.getString("houseId");
        if (empty(houseId)) {
            return Reply.fail("请先选择家庭");
        }
        String name = body.getString("name");
        if (empty(name) || name.trim().isEmpty()) {
            return Reply.fail("请输入自动化名称");
        }
        JSONArray triggers = body.getJSONArray("triggerConditions");
        JSONArray execs = body.getJSONArray("execConditions");
        JSONArray actions = body.getJSONArray("actions");
        if (triggers == null || triggers.isEmpty()) {
            return Reply.fail("请添加触发条件");
        }
        if (actions == null || actions.isEmpty()) {
            return Reply.fail("请添加执行动作");
        }
        for (int i = 0; i < triggers.size(); i++) {
            JSONObject t = triggers.getJSONObject(i);
            if ("timer".equals(t.getString("type"))) {
                String time = t.getString("time");
                if (time == null || !time.matches("([01]\\d|2[0-3]):[0-5]\\d")) {
                    return Reply.fail("请设置触发时间");
                }
            } else {
                String error = checkDevicePart(t, TRIGGER, t.getString("name"));
                if (error != null) {
                    return Reply.fail(error);
                }
            }
        }
        for (int i = 0; execs != null && i < execs.size(); i++) {
            String error = checkDevicePart(execs.getJSONObject(i), EXEC, execs.getJSONObject(i).getString("name"));
            if (error != null) {
                return Reply.fail(error);
            }
        }
        for (int i = 0; i < actions.size(); i++) {
            JSONObject action = actions.getJSONObject(i).getJSONObject("action");
            JSONArray opers = action == null ? null : action.getJSONArray("opers");
            if (opers == null || opers.isEmpty()) {
                return Reply.fail("请设置执行动作");
            }
            for (int j = 0; j < opers.size(); j++) {
                String error = checkDevicePart(action, ACTION, opers.getJSONObject(j).getString("name"));
                if (error != null) {
                    return Reply.fail(error);
                }
            }
        }
        Map<String, Object> a = old != null ? old : new ConcurrentHashMap<>();
        if (old == null) {
            a.put("id", "a" + ids.incrementAndGet());
            a.put("houseId", houseId);
            a.put("openFlag", 1);
        }
        a.put("name", name.trim());
        if (body.containsKey("openFlag")) {
            a.put("openFlag", "0".equals(body.getString("openFlag")) ? 0 : 1);
        }
        a.put("triggerConditions", triggers);
        a.put("execConditions", execs == null ? new JSONArray() : execs);
        a.put("actions", actions);
        if (old == null) {
            automations.add(a);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", a.get("id"));
        return Reply.ok("保存成功", data);
    }

    /** Form POST api/automation/switch: id, openFlag 1 (runs) or 0 (off). */
    private Reply automationSwitch(Request r) {
        Map<String, Object> a = automation(r.param("id"));
        if (a == null) {
            return Reply.fail("自动化不存在");
        }
        String flag = r.param("openFlag");
        if (!"0".equals(flag) && !"1".equals(flag)) {
            return Reply.fail("openFlag must be 0 or 1");
        }
        a.put("openFlag", Integer.parseInt(flag));
        return Reply.ok("设置成功", null);
    }

    /** Form POST api/automation/delete: id. */
    private Reply automationDelete(Request r) {
        Map<String, Object> a = automation(r.param("id"));
        if (a == null) {
            return Reply.fail("自动化不存在");
        }
        automations.remove(a);
        return Reply.ok("删除成功", null);
    }
}
