// The device manager and electricity area of the cloud stand-in: the list of a house's devices
// that the device manager shows (appliance/manage/list), the same devices room by room as the home
// page and the device pages read them (appliance/list), whether each device or scene mode shows
// on the home page (subset/setShowFlag, scene/setShowFlag; kept, and sent back in the lists), and
// the electricity a metering plug has used (subset/plug/electricQuantity, its months, and
// subset/plug/electricQuantityByMonth, the days of one month). A plug reports its figures to the
// cloud, not the app, so a test puts them in through of(cloud).meter(deviceId); all of it is
// forgotten at reset.
package com.mivoria.z1.cloud;

import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class CloudElectric {

    /** What a metering plug has reported: figures as display text, its months and their days. */
    public static final class Meter {
        public volatile String today = "0";
        public volatile String curCurrent = "0";
        public volatile String curPower = "0";
        public volatile String curVoltage = "0";
        public volatile String total = "0";
        /** Month (as the app sends it back, e.g. "2024-05") -> its use, in the order reported. */
        final Map<String, String> months = new LinkedHashMap<>();
        /** Month -> day -> that day's use. */
        final Map<String, Map<String, String>> days = new LinkedHashMap<>();

        /** The plug used value in that month. */
        public synchronized Meter month(String month, String value) {
            months.put(month, value);
            return this;
        }

        /** The plug used value on that day of the month. */
        public synchronized Meter day(String month, String day, String value) {
            days.computeIfAbsent(month, m -> new LinkedHashMap<>()).put(day, value);
            return this;
        }
    }

    private static final Map<CloudStandIn, CloudElectric> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    private final Map<String, Meter> meters = new LinkedHashMap<>();

    public CloudElectric(CloudStandIn cloud) {
        this.cloud = cloud;
        cloud.route("appliance/manage/list", this::manageList);
        cloud.route("appliance/list", this::applianceList);
        cloud.route("subset/setShowFlag", this::deviceShowFlag);
        cloud.route("scene/setShowFlag", this::sceneShowFlag);
        cloud.route("subset/plug/electricQuantity", this::electricQuantity);
        cloud.route("subset/plug/electricQuantityByMonth", this::electricQuantityByMonth);
        cloud.route("index/appliance/updateSort", this::updateSort);
        cloud.route("collectdevice/sort", this::collectSort);
        cloud.onReset(() -> {
            synchronized (this) {
                meters.clear();
            }
        });
        AREAS.put(cloud, this);
    }

    /** The electricity area of that stand-in. */
    public static CloudElectric of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    /** The figures the plug has reported, made empty ("0") the first time. */
    public synchronized Meter meter(String deviceId) {
        return meters.computeIfAbsent(deviceId, id -> new Meter());
    }

    private static String text(Object o) {
        return o == null ? "" : o.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isFlag(String s) {
        return "0".equals(s) || "1".equals(s);
    }

    /** The name of the device's room in its house, "" when the house has no such room. */
    private String roomName(Device d) {
        if (!text(d.fields.get("address")).isEmpty()) {
            return text(d.fields.get("address"));
        }
        CloudHouses.House h = CloudHouses.of(cloud).house(text(d.fields.get("houseId")));
        if (h != null) {
            for (Map<String, Object> room : h.addresses) {
                if (text(room.get("addressTypeCode")).equals(text(d.fields.get("addressId")))
                        && text(room.get("floorCode")).equals(text(d.fields.get("floor")))) {
                    return text(room.get("addressTypeName"));
                }
            }
        }
        return "";
    }

    // ---------------------------------------------------------------- handlers

    /**
     * GET appliance/manage/list?houseId[&isShowCollect=true]: data, the devices of a house the
     * cloud knows (the gateways and the sub-devices behind them), each with its room, whether it
     * shows on the home page (showFlag, 1 until switched off) and whether it is collected.
     */
    private Reply manageList(Request r) {
        String houseId = r.param("houseId");
        if (empty(houseId)) {
            return Reply.fail("houseId missing");
        }
        if (CloudHouses.of(cloud).house(houseId) == null) {
            return Reply.fail("场所不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Device> devices = cloud.devices();
        devices.sort((a, b) -> a.id.compareTo(b.id));
        for (Device d : devices) {
            if (!houseId.equals(text(d.fields.get("houseId")))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("deviceId", d.id);
            m.put("houseId", houseId);
            m.put("ziId", text(d.fields.getOrDefault("ziId", d.id)));
            m.put("name", text(d.fields.getOrDefault("name", d.fields.get("deviceName"))));
            for (String key : new String[]{"deviceType", "deviceModel", "subType", "addressId", "floor", "icon"}) {
                m.put(key, text(d.fields.get(key)));
            }
            m.put("address", roomName(d));
            m.put("showFlag", Integer.parseInt(text(d.fields.getOrDefault("showFlag", "1"))));
            m.put("collect", d.collect);
            out.add(m);
        }
        return Reply.ok("success", out);
    }

    /** Form POST subset/setShowFlag: deviceId, deviceModel, deviceType, showFlag 0|1. */
    private Reply deviceShowFlag(Request r) {
        String flag = r.param("showFlag");
        if (!isFlag(flag)) {
            return Reply.fail("showFlag must be 0 or 1");
        }
        Device d = empty(r.param("deviceId")) ? null : cloud.device(r.param("deviceId"));
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        d.fields.put("showFlag", flag);
        return Reply.ok("设置成功", null);
    }

    /** Form POST scene/setShowFlag: modeId, showFlag 0|1. */
    private Reply sceneShowFlag(Request r) {
        String flag = r.param("showFlag");
        if (!isFlag(flag)) {
            return Reply.fail("showFlag must be 0 or 1");
        }
        if (!CloudScenes.of(cloud).setShowFlag(r.param("modeId"), Integer.parseInt(flag))) {
            return Reply.fail("场景不存在");
        }
        return Reply.ok("设置成功", null);
    }

    /** The plug's figures, or null when the cloud knows neither the device nor its figures. */
    private synchronized Meter known(String deviceId) {
        if (empty(deviceId)) {
            return null;
        }
        Meter m = meters.get(deviceId);
        if (m == null && cloud.device(deviceId) != null) {
            m = meter(deviceId);
        }
        return m;
    }

    /**
     * GET subset/plug/electricQuantity?deviceId&deviceModel&deviceType&ziId: data {today,
     * curCurrent, curPower, curVoltage, total, status: [{date, value}] one per month}.
     */
    private Reply electricQuantity(Request r) {
        Meter m = known(r.param("deviceId"));
        if (m == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<Map<String, Object>> status = new ArrayList<>();
        synchronized (m) {
            data.put("today", m.today);
            data.put("curCurrent", m.curCurrent);
            data.put("curPower", m.curPower);
            data.put("curVoltage", m.curVoltage);
            data.put("total", m.total);
            m.months.forEach((month, value) -> status.add(point(month, value)));
        }
        data.put("status", status);
        return Reply.ok("success", data);
    }

    /**
     * GET subset/plug/electricQuantityByMonth?deviceId&deviceModel&deviceType&month&ziId: data,
     * [{date, value}] one per day of that month that the plug reported.
     */
    private Reply electricQuantityByMonth(Request r) {
        String month = r.param("month");
        if (empty(month)) {
            return Reply.fail("month missing");
        }
        Meter m = known(r.param("deviceId"));
        if (m == null) {
            return Reply.fail("设备不存在");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        synchronized (m) {
            m.days.getOrDefault(month, Collections.emptyMap()).forEach((day, value) -> data.add(point(day, value)));
        }
        return Reply.ok("success", data);
    }

    private static final String[] ADDITION = {"loadStatus", "loadErrorType", "deviceVersion", "upgradeStatus",
            "hasNewVersion", "cancelFlag", "rid", "panelId", "yblType", "dimmingType"};
    private static final List<String> HUBS = List.of("000", "022", "042");
    private static final String[] LAST_INFO = {"openFlag", "airdrying", "anion", "disinfect", "light", "stoving", "voice"};

    /**
     * GET appliance/list?houseId&withControlKey&isMerge485: data, the rooms of the house, each
     * {addressType: {code, name, floor, icon}, devices: [...]}, first the house's rooms in their
     * order, then any other room a device names, with the devices shown on the home page (showFlag
     * not 0). A device is {id, deviceId, ziId, name,
     * modelName, deviceModel, deviceType, subType, deviceBrand, rid, deviceInfrared, addressId,
     * addressName, icon, online, voiceFlag, keyCount, deviceCount (0 when unset), thirdModel (its
     * thirdDeviceModel, "" when none), largeClass, relatedId, version, collect (and collectId, collectSort when collected),
     * addition {loadStatus..dimmingType, reverse, modeTriggerBound, pairingKineticSwitch},
     * softwares {electricquantity, online}, lastInfo {openFlag, airdrying, anion, disinfect, light,
     * stoving, voice and the rest of its status; "0" when unset}, controlKeys, children},
     * hardwares {infrared} when its field infrared is set; gateways first in each room, a device
     * with no floor in the house's room of its addressId; a curtain's blind (a 009 whose relatedId
     * is the curtain) as its children [{id, name, deviceType, deviceModel, subType, addressId,
     * controlKeys, lastInfo {openFlag}}], the curtain's relatedId then the blind's id.
     */
    @SuppressWarnings("unchecked")
    private Reply applianceList(Request r) {
        String houseId = r.param("houseId");
        if (empty(houseId)) {
            return Reply.fail("houseId missing");
        }
        CloudHouses.House h = CloudHouses.of(cloud).house(houseId);
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        Map<String, Map<String, Object>> rooms = new LinkedHashMap<>();
        for (Map<String, Object> room : h.addresses) {
            room(rooms, text(room.get("addressTypeCode")), text(room.get("floorCode")), text(room.get("addressTypeName")),
                    text(room.get("icon")));
        }
        // Gateways and speakers (000, 022, 042) come first in their room, as the pages that skip
        // them when counting expect.
        List<Device> devices = cloud.devices();
        devices.sort(Comparator.comparing((Device d) -> !HUBS.contains(text(d.fields.get("deviceType"))))
                .thenComparingInt(d -> Integer.parseInt(text(d.fields.getOrDefault("sort", Integer.MAX_VALUE))))
                .thenComparing(d -> d.id));
        // A blind added for a curtain (type 009, relatedId the curtain's id) is listed as that
        // curtain's child, not on its own.
        Map<String, List<Device>> blinds = new LinkedHashMap<>();
        for (Device d : devices) {
            Device curtain = cloud.device(text(d.fields.get("relatedId")));
            if (curtain != null && curtain != d && houseId.equals(text(d.fields.get("houseId")))
                    && "009".equals(text(d.fields.get("deviceType"))) && "009".equals(text(curtain.fields.get("deviceType")))) {
                blinds.computeIfAbsent(curtain.id, k -> new ArrayList<>()).add(d);
            }
        }
        int collected = 0;
        for (Device d : devices) {
            if (!houseId.equals(text(d.fields.get("houseId"))) || "0".equals(text(d.fields.get("showFlag")))
                    || blinds.values().stream().anyMatch(l -> l.contains(d))) {
                continue;
            }
            String type = text(d.fields.get("deviceType"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("deviceId", d.id);
            m.put("ziId", text(d.fields.getOrDefault("ziId", d.id)));
            m.put("name", text(d.fields.getOrDefault("name", d.fields.get("deviceName"))));
            for (String key : new String[]{"modelName", "deviceModel", "deviceType", "subType", "deviceBrand", "rid",
                    "deviceInfrared", "addressId", "icon", "largeClass", "relatedId", "version"}) {
                m.put(key, text(d.fields.get(key)));
            }
            m.put("online", text(d.status.getOrDefault("online", "1")));
            m.put("voiceFlag", text(d.fields.getOrDefault("voiceFlag", "0")));
            Object keys = d.fields.getOrDefault("keyCount", d.fields.get("deviceCount"));
            m.put("keyCount", keys != null ? text(keys) : "018".equals(type) || "041".equals(type) ? "1" : "");
            m.put("deviceCount", d.fields.get("deviceCount") == null ? 0 : Integer.parseInt(text(d.fields.get("deviceCount"))));
            m.put("thirdModel", text(d.fields.get("thirdDeviceModel")));
            m.put("collect", d.collect);
            if (d.collect) {
                m.put("collectId", ++collected);
                m.put("collectSort", d.fields.containsKey("collectSort") ? Integer.parseInt(text(d.fields.get("collectSort"))) : collected);
            }
            Map<String, Object> addition = new LinkedHashMap<>();
            for (String key : ADDITION) {
                addition.put(key, text(d.fields.get(key)));
            }
            addition.put("reverse", Boolean.parseBoolean(text(d.fields.get("reverse"))));
            addition.put("modeTriggerBound", Boolean.parseBoolean(text(d.fields.get("modeTriggerBound"))));
            addition.put("pairingKineticSwitch", Boolean.parseBoolean(text(d.fields.get("pairingKineticSwitch"))));
            m.put("addition", addition);
            if (d.fields.get("infrared") != null) {
                m.put("hardwares", Map.of("infrared", text(d.fields.get("infrared"))));
            }
            Map<String, Object> softwares = new LinkedHashMap<>();
            softwares.put("electricquantity", Boolean.parseBoolean(text(d.fields.get("electricquantity"))));
            softwares.put("online", !"0".equals(text(d.status.getOrDefault("online", "1"))));
            m.put("softwares", softwares);
            Map<String, Object> lastInfo = new LinkedHashMap<>(d.status);
            for (String key : LAST_INFO) {
                lastInfo.putIfAbsent(key, "0");
            }
            m.put("lastInfo", lastInfo);
            m.put("controlKeys", new ArrayList<>());
            List<Object> children = new ArrayList<>();
            for (Device b : blinds.getOrDefault(d.id, List.of())) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("id", b.id);
                c.put("name", text(b.fields.getOrDefault("name", b.fields.get("deviceName"))));
                for (String key : new String[]{"deviceType", "deviceModel", "subType", "addressId"}) {
                    c.put(key, text(b.fields.get(key)));
                }
                c.put("controlKeys", new ArrayList<>());
                c.put("lastInfo", Map.of("openFlag", text(b.status.getOrDefault("openFlag", "0"))));
                children.add(c);
                if (text(m.get("relatedId")).isEmpty()) {
                    m.put("relatedId", b.id);
                }
            }
            m.put("children", children);
            // A device with no floor is in the house's room of its address code.
            String code = text(d.fields.get("addressId"));
            String floor = text(d.fields.get("floor"));
            Map<String, Object> room = null;
            for (Map<String, Object> r2 : rooms.values()) {
                Map<String, Object> t = (Map<String, Object>) r2.get("addressType");
                if (room == null && floor.isEmpty() && code.equals(t.get("code"))) {
                    room = r2;
                }
            }
            if (room == null) {
                room = room(rooms, code, floor, roomName(d), "");
            }
            m.put("addressName", ((Map<String, Object>) room.get("addressType")).get("name"));
            ((List<Object>) room.get("devices")).add(m);
        }
        return Reply.ok("success", new ArrayList<>(rooms.values()));
    }

    /** The room's entry of the list, added (with no devices yet) the first time. */
    private static Map<String, Object> room(Map<String, Map<String, Object>> rooms, String code, String floor,
                                            String name, String icon) {
        return rooms.computeIfAbsent(code + "\u0000" + floor, k -> {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("code", code);
            type.put("name", name);
            type.put("floor", floor);
            type.put("icon", icon);
            Map<String, Object> room = new LinkedHashMap<>();
            room.put("addressType", type);
            room.put("devices", new ArrayList<>());
            return room;
        });
    }

    private static Map<String, Object> point(String date, String value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("date", date);
        p.put("value", value);
        return p;
    }

    /**
     * JSON-body POST index/appliance/updateSort?houseId, body: the devices of one room in their new
     * order ([{deviceId, ...}]); appliance/list lists them in that order from now on.
     */
    private Reply updateSort(Request r) {
        if (CloudHouses.of(cloud).house(r.param("houseId")) == null) {
            return Reply.fail("场所不存在");
        }
        com.alibaba.fastjson.JSONArray order = com.alibaba.fastjson.JSON.parseArray(r.body);
        for (int i = 0; i < order.size(); i++) {
            Device d = cloud.device(order.getJSONObject(i).getString("deviceId"));
            if (d == null || !r.param("houseId").equals(text(d.fields.get("houseId")))) {
                return Reply.fail("设备不存在");
            }
        }
        for (int i = 0; i < order.size(); i++) {
            cloud.device(order.getJSONObject(i).getString("deviceId")).fields.put("sort", String.valueOf(i));
        }
        return Reply.ok("排序成功", null);
    }

    /**
     * JSON-body POST collectdevice/sort?houseId, body: the house's collected devices' collectIds (as
     * appliance/list numbers them) in their new order; appliance/list gives them collectSort 1, 2, ...
     * in that order from now on.
     */
    private Reply collectSort(Request r) {
        if (CloudHouses.of(cloud).house(r.param("houseId")) == null) {
            return Reply.fail("场所不存在");
        }
        Map<Integer, String> byCollectId = new LinkedHashMap<>();
        com.alibaba.fastjson.JSONArray rooms = com.alibaba.fastjson.JSON.parseObject(applianceList(r).bodyText()).getJSONArray("data");
        for (int i = 0; i < rooms.size(); i++) {
            com.alibaba.fastjson.JSONArray devices = rooms.getJSONObject(i).getJSONArray("devices");
            for (int j = 0; devices != null && j < devices.size(); j++) {
                if (devices.getJSONObject(j).containsKey("collectId")) {
                    byCollectId.put(devices.getJSONObject(j).getInteger("collectId"), devices.getJSONObject(j).getString("deviceId"));
                }
            }
        }
        com.alibaba.fastjson.JSONArray order = com.alibaba.fastjson.JSON.parseArray(r.body);
        if (!byCollectId.keySet().containsAll(order.toJavaList(Integer.class))) {
            return Reply.fail("设备未收藏");
        }
        for (int i = 0; i < order.size(); i++) {
            cloud.device(byCollectId.get(order.getInteger(i))).fields.put("collectSort", String.valueOf(i + 1));
        }
        return Reply.ok("排序成功", null);
    }
}
