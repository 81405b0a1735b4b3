// The device manager and electricity area of the cloud stand-in: the list of a house's devices
// that the device manager shows (appliance/manage/list), whether each device or scene mode shows
// on the home page (subset/setShowFlag, scene/setShowFlag; kept, and sent back in the lists), the
// home page's own list of the devices shown, room by room (appliance/list), and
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
        cloud.route("subset/setShowFlag", this::deviceShowFlag);
        cloud.route("scene/setShowFlag", this::sceneShowFlag);
        cloud.route("subset/plug/electricQuantity", this::electricQuantity);
        cloud.route("subset/plug/electricQuantityByMonth", this::electricQuantityByMonth);
        cloud.route("appliance/list", this::homeList);
        cloud.route("index/appliance/updateSort", this::updateSort);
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

    private static Map<String, Object> point(String date, String value) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("date", date);
        p.put("value", value);
        return p;
    }

    /**
     * GET appliance/list?houseId[&withControlKey&isMerge485&isShowCollect]: data, the rooms of the
     * house in their order, each {addressType: {code, name, floor ("" without floors), icon},
     * devices}, with the devices of the house shown on the home page (showFlag not 0) in it; the
     * devices whose room the house lacks come last under "默认房间", a group per floor. A device
     * carries its stored fields, its ids, deviceModel, subType, voiceFlag ("" or "0" when not
     * stored), online ("1" unless its status says), collect with its collectId and collectSort,
     * addition (its stored one, else nothing loading and no new version) and lastInfo (its status).
     */
    private Reply homeList(Request r) {
        String houseId = r.param("houseId");
        if (empty(houseId)) {
            return Reply.fail("houseId missing");
        }
        CloudHouses.House h = CloudHouses.of(cloud).house(houseId);
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Map<String, Object> room : h.addresses) {
            groups.put(text(room.get("floorCode")) + "/" + text(room.get("addressTypeCode")),
                    group(text(room.get("addressTypeCode")), text(room.get("addressTypeName")), text(room.get("floorCode"))));
        }
        Map<String, Map<String, Object>> elsewhere = new LinkedHashMap<>();
        String firstFloor = h.floorList.split(",")[0].trim();
        List<Device> devices = cloud.devices();
        devices.sort((a, b) -> a.id.compareTo(b.id));
        devices.sort(java.util.Comparator.comparingInt(d -> Integer.parseInt(text(d.fields.getOrDefault("sort", Integer.MAX_VALUE)))));
        int collected = 0;
        for (Device d : devices) {
            if (!houseId.equals(text(d.fields.get("houseId"))) || "0".equals(text(d.fields.get("showFlag")))) {
                continue;
            }
            String floor = text(d.fields.get("floor"));
            Map<String, Object> g = groups.get(floor + "/" + text(d.fields.get("addressId")));
            if (g == null && floor.isEmpty()) {
                g = groups.get(firstFloor + "/" + text(d.fields.get("addressId")));
            }
            if (g == null) {
                String f = floor.isEmpty() ? firstFloor : floor;
                g = elsewhere.computeIfAbsent(f, k -> group("", "默认房间", k));
            }
            Map<String, Object> m = new LinkedHashMap<>(d.fields);
            m.remove("houseId");
            m.remove("showFlag");
            m.put("id", d.id);
            m.put("deviceId", d.id);
            m.put("ziId", text(d.fields.getOrDefault("ziId", d.id)));
            m.put("name", text(d.fields.getOrDefault("name", d.fields.get("deviceName"))));
            for (String key : new String[]{"deviceType", "deviceModel", "subType", "addressId", "icon"}) {
                m.put(key, text(d.fields.get(key)));
            }
            m.put("voiceFlag", text(d.fields.getOrDefault("voiceFlag", "0")));
            m.put("online", text(d.status.getOrDefault("online", "1")));
            m.put("collect", d.collect);
            if (d.collect) {
                collected++;
                m.put("collectId", collected);
                m.put("collectSort", collected);
            }
            if (!(d.fields.get("addition") instanceof Map)) {
                Map<String, Object> addition = new LinkedHashMap<>();
                addition.put("loadStatus", "0");
                addition.put("loadErrorType", "");
                addition.put("hasNewVersion", "0");
                m.put("addition", addition);
            }
            m.put("lastInfo", new LinkedHashMap<>(d.status));
            devicesOf(g).add(m);
        }
        List<Map<String, Object>> out = new ArrayList<>(groups.values());
        out.addAll(elsewhere.values());
        return Reply.ok("success", out);
    }

    private static Map<String, Object> group(String code, String name, String floor) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("code", code);
        type.put("name", name);
        type.put("floor", floor);
        type.put("icon", "");
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("addressType", type);
        g.put("devices", new ArrayList<Map<String, Object>>());
        return g;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> devicesOf(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.get("devices");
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
}
