// The cloud stand-in's log, lock, central-air and linked-device paths (part of CloudStandIn, which
// stands in for the app's cloud): a house's device log, paged and filtered by gateway, type, text
// and time; a lock's open and close records, paged newest first; the temporary lock keys asked
// for; the central-air sub-devices behind a gateway with the gateway each follows in scenes, and
// the gateway's search that finds such devices; the devices synced from a linked device's
// account, and unbinding it; the authorization codes handed out for a third-party sync, and that
// sync itself, for subset/extend to hand on (panelExtend). Log entries, lock records, devices
// waiting to be found and linked accounts exist only once a test stores them (through of(cloud));
// keys, follows, synced lists and codes are what the app's requests stored. State lives in memory
// and is forgotten at each reset.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudLogs {

    /** One entry of a house's device log. logType: "ai" a gateway or Wi-Fi device, "su" a sub-device. */
    public static final class LogEntry {
        public final String houseId;
        public final String ziId;
        public final String logType;
        public final String title;
        /** When it happened, milliseconds since the epoch. */
        public final long createDate;

        LogEntry(String houseId, String ziId, String logType, String title, long createDate) {
            this.houseId = houseId;
            this.ziId = ziId;
            this.logType = logType;
            this.title = title;
            this.createDate = createDate;
        }
    }

    /** A temporary key handed out for a lock: until when it works and how many openings it allows. */
    public static final class LockKey {
        public final String deviceId;
        public final String houseId;
        public final String snapKey;
        public final String expireDate;
        public final int number;

        LockKey(String deviceId, String houseId, String snapKey, String expireDate, int number) {
            this.deviceId = deviceId;
            this.houseId = houseId;
            this.snapKey = snapKey;
            this.expireDate = expireDate;
            this.number = number;
        }
    }

    /**
     * A linked device's account, reached through the gateway id the app knows it by: the devices
     * it holds (room, alias), what the last sync took from it, and whether the user is bound to it.
     */
    public static final class Linked {
        public final String ziId;
        public volatile boolean bound = true;
        public final List<Map<String, Object>> devices = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> synced = new CopyOnWriteArrayList<>();

        Linked(String ziId) {
            this.ziId = ziId;
        }

        /** A device of the account, in a room ("" for none) under its name there. */
        public Linked addDevice(String room, String alias) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("room", room);
            m.put("alias", alias);
            devices.add(m);
            return this;
        }
    }

    /** Device types of the central-air controllers: air conditioning, fresh air, floor heating. */
    private static final List<String> CENTRAL_AIR = Arrays.asList("040", "049", "050");
    private static final String LOG_TIME = "yyyy-MM-dd HH:mm";
    private static final String LOCK_TIME = "yyyy-MM-dd HH:mm:ss";

    private static final Map<CloudStandIn, CloudLogs> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    private final List<LogEntry> logs = new CopyOnWriteArrayList<>();
    /** Lock records by lock id: id and time ("yyyy-MM-dd HH:mm:ss"). */
    private final Map<String, List<Map<String, Object>>> lockRecords = new LinkedHashMap<>();
    private final List<LockKey> keys = new CopyOnWriteArrayList<>();
    /** Devices on a gateway's bus that its next search of their type finds: id, ziId, deviceType, deviceName. */
    private final List<Map<String, Object>> waiting = new CopyOnWriteArrayList<>();
    private final Map<String, Linked> linked = new LinkedHashMap<>();
    private final List<String> codes = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();

    public CloudLogs(CloudStandIn cloud) {
        this.cloud = cloud;
        AREAS.put(cloud, this);
        cloud.route("device/log/page", this::logPage);
        cloud.route("thirdDevice/findDoorLockRecords", r -> lockRecordPage(r, false));
        cloud.route("subset/doorLock/findDoorLockRecords", r -> lockRecordPage(r, true));
        cloud.route("thirdDevice/getDeviceSnapKey", this::snapKey);
        cloud.route("subset/centralair/list", this::centralAirList);
        cloud.route("subset/centralair/setSceneFollow", this::setSceneFollow);
        cloud.route("subset/search", this::search);
        cloud.route("swaiot/device/isBind", this::isBind);
        cloud.route("swaiot/device/syncDeviceList", this::syncDeviceList);
        cloud.route("swaiot/device/userUnBind", this::userUnBind);
        cloud.route("auth/getCode", this::getCode);
        cloud.onReset(() -> {
            synchronized (this) {
                logs.clear();
                lockRecords.clear();
                keys.clear();
                waiting.clear();
                linked.clear();
                codes.clear();
            }
        });
    }

    /** The logs area of a running stand-in, for tests to store and read its state. */
    public static CloudLogs of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- state for tests

    /** Stores a device log entry of a house, for a gateway, of a type ("ai" or "su"). */
    public LogEntry addLog(String houseId, String ziId, String logType, String title, long createDate) {
        LogEntry e = new LogEntry(houseId, ziId, logType, title, createDate);
        logs.add(e);
        return e;
    }

    /** Stores an open or close record of a lock at the time given ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized Map<String, Object> addLockRecord(String deviceId, String time) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "r" + ids.incrementAndGet());
        m.put("time", time);
        lockRecords.computeIfAbsent(deviceId, k -> new ArrayList<>()).add(m);
        return m;
    }

    /** The keys handed out for a lock, oldest first. */
    public List<LockKey> keys(String deviceId) {
        List<LockKey> out = new ArrayList<>();
        for (LockKey k : keys) {
            if (k.deviceId.equals(deviceId)) {
                out.add(k);
            }
        }
        return out;
    }

    /** A central-air controller on the gateway's bus, which the gateway's next search of its type finds. */
    public void waitOnBus(String ziId, String deviceId, String deviceType, String deviceName) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", deviceId);
        m.put("ziId", ziId);
        m.put("deviceType", deviceType);
        m.put("deviceName", deviceName);
        waiting.add(m);
    }

    /** The linked device's account known by this gateway id, bound to the user; made when new. */
    public synchronized Linked link(String ziId) {
        return linked.computeIfAbsent(ziId, Linked::new);
    }

    /** The authorization codes handed out and not used yet, oldest first. */
    public List<String> codes() {
        return new ArrayList<>(codes);
    }

    // ---------------------------------------------------------------- handlers

    /**
     * GET api/device/log/page?houseId&page&limit[&ziId][&logType][&search][&startTime][&endTime]:
     * the house's log entries, newest first, of that gateway and type ("" for any), whose title
     * holds the search text, between the two times ("yyyy-MM-dd HH:mm", both minutes included).
     * data: {records:[{createDate, title}], total, size, current, pages}.
     */
    private Reply logPage(Request r) {
        String houseId = r.param("houseId");
        if (isEmpty(houseId)) {
            return Reply.fail("请先选择场所");
        }
        long from = Long.MIN_VALUE;
        long to = Long.MAX_VALUE;
        try {
            if (!isEmpty(r.param("startTime"))) {
                from = new SimpleDateFormat(LOG_TIME).parse(r.param("startTime")).getTime();
            }
            if (!isEmpty(r.param("endTime"))) {
                to = new SimpleDateFormat(LOG_TIME).parse(r.param("endTime")).getTime() + 59_999;
            }
        } catch (ParseException e) {
            return Reply.fail("时间格式错误");
        }
        String ziId = r.param("ziId");
        String logType = r.param("logType");
        String search = r.param("search");
        List<LogEntry> found = new ArrayList<>();
        for (LogEntry e : logs) {
            if (houseId.equals(e.houseId)
                    && (isEmpty(ziId) || ziId.equals(e.ziId))
                    && (isEmpty(logType) || logType.equals(e.logType))
                    && (isEmpty(search) || (e.title != null && e.title.contains(search)))
                    && e.createDate >= from && e.createDate <= to) {
                found.add(e);
            }
        }
        found.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        List<Map<String, Object>> records = new ArrayList<>();
        for (LogEntry e : found) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createDate", e.createDate);
            m.put("title", e.title);
            records.add(m);
        }
        return Reply.ok("success", page(records, intParam(r, "page", 1), intParam(r, "limit", 10)));
    }

    /**
     * GET api/thirdDevice/findDoorLockRecords?deviceId&pageNo[&pageSize] and
     * api/subset/doorLock/findDoorLockRecords?deviceId&ziId&deviceType&deviceModel&pageNo&pageSize
     * (the lock behind a gateway, which must be the lock's own): the lock's records, newest first.
     * data: {records:[{id, time}], total, size, current, pages}.
     */
    private Reply lockRecordPage(Request r, boolean behindGateway) {
        String deviceId = r.param("deviceId");
        if (isEmpty(deviceId)) {
            return Reply.fail("设备不存在");
        }
        if (behindGateway) {
            String ziId = r.param("ziId");
            if (isEmpty(ziId)) {
                return Reply.fail("网关不存在");
            }
            Device lock = cloud.device(deviceId);
            Object hub = lock == null ? null : lock.fields.get("ziId");
            if (hub != null && !ziId.equals(String.valueOf(hub))) {
                return Reply.fail("门锁不在该网关下");
            }
        }
        List<Map<String, Object>> records;
        synchronized (this) {
            records = new ArrayList<>(lockRecords.getOrDefault(deviceId, Collections.emptyList()));
        }
        records.sort((a, b) -> String.valueOf(b.get("time")).compareTo(String.valueOf(a.get("time"))));
        return Reply.ok("success", page(records, intParam(r, "pageNo", 1), intParam(r, "pageSize", 20)));
    }

    /**
     * GET api/thirdDevice/getDeviceSnapKey?houseId&deviceId&expirationDate&number: a new temporary
     * key for a lock the cloud knows, working until expirationDate ("yyyy-MM-dd HH:mm:ss", to come)
     * for number openings (1 or more). data: {snapKey, expireDate}.
     */
    private Reply snapKey(Request r) {
        String deviceId = r.param("deviceId");
        if (isEmpty(deviceId) || cloud.device(deviceId) == null) {
            return Reply.fail("设备不存在");
        }
        String expirationDate = r.param("expirationDate");
        try {
            if (isEmpty(expirationDate)
                    || new SimpleDateFormat(LOCK_TIME).parse(expirationDate).getTime() <= System.currentTimeMillis()) {
                return Reply.fail("截止时间须晚于当前时间");
            }
        } catch (ParseException e) {
            return Reply.fail("截止时间格式错误");
        }
        int number = intParam(r, "number", 0);
        if (number < 1) {
            return Reply.fail("使用次数须大于0");
        }
        String key = String.format("%06d", random.nextInt(1_000_000));
        keys.add(new LockKey(deviceId, r.param("houseId"), key, expirationDate, number));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("snapKey", key);
        data.put("expireDate", expirationDate);
        return Reply.ok("success", data);
    }

    /**
     * GET api/subset/centralair/list?houseId&ziId: the central-air controllers behind the gateway
     * (types 040, 049, 050), as id, deviceName, deviceType, deviceModel, sceneFollow (the id of the
     * device followed in scenes, "" for none) and followAiDevice {name, addressName} of that device.
     */
    private Reply centralAirList(Request r) {
        String houseId = r.param("houseId");
        String ziId = r.param("ziId");
        if (isEmpty(houseId) || isEmpty(ziId)) {
            return Reply.fail("请先选择场所和网关");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Device d : cloud.devices()) {
            Object house = d.fields.get("houseId");
            if (!ziId.equals(String.valueOf(d.fields.get("ziId"))) || d.id.equals(ziId)
                    || !CENTRAL_AIR.contains(String.valueOf(d.fields.get("deviceType")))
                    || (house != null && !houseId.equals(String.valueOf(house)))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("deviceName", nameOf(d));
            m.put("deviceType", d.fields.get("deviceType"));
            m.put("deviceModel", d.fields.getOrDefault("deviceModel", "1"));
            String follow = String.valueOf(d.fields.getOrDefault("sceneFollow", ""));
            m.put("sceneFollow", follow);
            Device followed = follow.isEmpty() ? null : cloud.device(follow);
            if (followed != null) {
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("name", followed.fields.containsKey("name") ? followed.fields.get("name") : nameOf(followed));
                f.put("addressName", roomOf(followed));
                m.put("followAiDevice", f);
            }
            data.add(m);
        }
        data.sort((a, b) -> String.valueOf(a.get("id")).compareTo(String.valueOf(b.get("id"))));
        return Reply.ok("success", data);
    }

    /**
     * JSON-body POST api/subset/centralair/setSceneFollow?deviceId&followZiId&houseId: the
     * central-air controller follows the device followZiId in scenes (a device the cloud knows,
     * other than its own gateway), or no device when followZiId is empty.
     */
    private Reply setSceneFollow(Request r) {
        String deviceId = r.param("deviceId");
        Device d = isEmpty(deviceId) ? null : cloud.device(deviceId);
        if (d == null || !CENTRAL_AIR.contains(String.valueOf(d.fields.get("deviceType")))) {
            return Reply.fail("设备不存在");
        }
        String follow = r.param("followZiId");
        if (isEmpty(follow)) {
            d.fields.remove("sceneFollow");
            return Reply.ok("清除成功", null);
        }
        if (cloud.device(follow) == null) {
            return Reply.fail("跟随的设备不存在");
        }
        if (follow.equals(String.valueOf(d.fields.get("ziId")))) {
            return Reply.fail("不能跟随所在网关");
        }
        d.fields.put("sceneFollow", follow);
        return Reply.ok("设置成功", null);
    }

    /**
     * JSON-body POST api/subset/search?ziId&deviceType[&deviceModel]: the gateway (one the cloud
     * knows) searches its bus for devices of the type; those waiting there join it, in its house,
     * as sub-devices of that type and model; those waiting to join over the socket are pushed
     * (CloudPairing.waitToJoin). data: {found: the ids of the devices found on the bus}.
     */
    private Reply search(Request r) {
        String ziId = r.param("ziId");
        Device gateway = isEmpty(ziId) ? null : cloud.device(ziId);
        if (gateway == null) {
            return Reply.fail("网关不存在");
        }
        String deviceType = r.param("deviceType");
        if (isEmpty(deviceType)) {
            return Reply.fail("请选择设备类型");
        }
        List<String> found = new ArrayList<>();
        for (Map<String, Object> w : waiting) {
            if (!ziId.equals(w.get("ziId")) || !deviceType.equals(w.get("deviceType"))) {
                continue;
            }
            waiting.remove(w);
            Device d = cloud.deviceOrNew(String.valueOf(w.get("id")));
            d.fields.put("ziId", ziId);
            d.fields.put("deviceType", deviceType);
            d.fields.put("deviceModel", isEmpty(r.param("deviceModel")) ? "1" : r.param("deviceModel"));
            d.fields.put("deviceName", w.get("deviceName"));
            d.fields.put("name", w.get("deviceName"));
            Object house = gateway.fields.get("houseId");
            if (house != null) {
                d.fields.put("houseId", house);
            }
            found.add(d.id);
        }
        CloudPairing.of(cloud).searchFound(ziId, deviceType); // devices that join over the socket
        return Reply.ok("搜索完成", Collections.singletonMap("found", found));
    }

    /**
     * GET api/swaiot/device/syncDeviceList?houseId&floor&ziId: takes the devices of the linked
     * device's account (bound to the user) as they are now and keeps them as its synced list.
     * data: [{room, alias}].
     */
    private Reply syncDeviceList(Request r) {
        String ziId = r.param("ziId");
        Linked l;
        synchronized (this) {
            l = isEmpty(ziId) ? null : linked.get(ziId);
        }
        if (l == null || !l.bound) {
            return Reply.fail("设备未绑定");
        }
        List<Map<String, Object>> now = new ArrayList<>();
        for (Map<String, Object> d : l.devices) {
            now.add(new LinkedHashMap<>(d));
        }
        l.synced.clear();
        l.synced.addAll(now);
        return Reply.ok("success", now);
    }

    /**
     * GET api/swaiot/device/isBind: data "true" when the user is bound to a linked device's
     * account; the stand-in has no platform authorization page to hand out for one that is not.
     */
    private synchronized Reply isBind(Request r) {
        return linked.values().stream().anyMatch(l -> l.bound) ? Reply.ok("success", "true") : Reply.fail("未绑定设备");
    }

    /** GET api/swaiot/device/userUnBind: unbinds the user from the linked devices; their synced lists go. */
    private Reply userUnBind(Request r) {
        boolean any = false;
        synchronized (this) {
            for (Linked l : linked.values()) {
                if (l.bound) {
                    l.bound = false;
                    l.synced.clear();
                    any = true;
                }
            }
        }
        return any ? Reply.ok("解绑成功", null) : Reply.fail("未绑定设备");
    }

    /**
     * Form POST api/auth/getCode: clientId, redirectUri. An authorization code for the signed-in
     * user (the request's session) to hand to a third-party sync. data: the code.
     */
    private Reply getCode(Request r) {
        String session = r.param("session");
        if (isEmpty(session) || "null".equals(session)) {
            return Reply.fail("请先登录");
        }
        if (isEmpty(r.param("clientId")) || isEmpty(r.param("redirectUri"))) {
            return Reply.fail("参数错误");
        }
        String code = "c" + ids.incrementAndGet() + Integer.toHexString(random.nextInt());
        codes.add(code);
        return Reply.ok("success", code);
    }

    /**
     * What subset/extend (an area of its own) answers for a panel that syncs a third-party cloud
     * (device type 054, the panel's deviceId naming its account, see link): method
     * getCloudDeviceList gives the devices the last sync took, [{room, alias}]; method sync with
     * a JSON body {"code"} takes the account's devices as they are now, when the code is one that
     * auth/getCode handed out and not used before. Null for the other methods.
     */
    public Reply panelExtend(Request r) {
        String method = r.param("method");
        if (!"getCloudDeviceList".equals(method) && !"sync".equals(method)) {
            return null;
        }
        String deviceId = r.param("deviceId");
        Linked l;
        synchronized (this) {
            l = isEmpty(deviceId) ? null : linked.get(deviceId);
        }
        if ("getCloudDeviceList".equals(method)) {
            return Reply.ok("success", l == null ? new ArrayList<>() : new ArrayList<>(l.synced));
        }
        JSONObject body = r.json();
        String code = body == null ? null : body.getString("code");
        if (isEmpty(code) || !codes.remove(code)) {
            return Reply.fail("授权码无效");
        }
        if (l == null) {
            return Reply.fail("设备未绑定第三方账号");
        }
        l.synced.clear();
        for (Map<String, Object> d : l.devices) {
            l.synced.add(new LinkedHashMap<>(d));
        }
        return Reply.ok("同步成功", null);
    }

    // ---------------------------------------------------------------- helpers

    /** One page (from 1) of the rows: {records, total, size, current, pages}. */
    private static Map<String, Object> page(List<Map<String, Object>> rows, int page, int size) {
        int pageSize = Math.max(size, 1);
        int current = Math.max(page, 1);
        int from = Math.min((current - 1) * pageSize, rows.size());
        int to = Math.min(from + pageSize, rows.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", new ArrayList<>(rows.subList(from, to)));
        data.put("total", rows.size());
        data.put("size", pageSize);
        data.put("current", current);
        data.put("pages", (rows.size() + pageSize - 1) / pageSize);
        return data;
    }

    private static int intParam(Request r, String name, int otherwise) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Object nameOf(Device d) {
        return d.fields.containsKey("deviceName") ? d.fields.get("deviceName") : d.fields.get("name");
    }

    /** The name of the device's room: its addressName, else the room of its house with its addressId. */
    private Object roomOf(Device d) {
        if (d.fields.get("addressName") != null) {
            return d.fields.get("addressName");
        }
        CloudHouses houses = CloudHouses.of(cloud);
        CloudHouses.House house = houses == null ? null : houses.house(String.valueOf(d.fields.get("houseId")));
        Object addressId = d.fields.get("addressId");
        if (house != null && addressId != null) {
            for (Map<String, Object> room : house.addresses) {
                if (String.valueOf(addressId).equals(String.valueOf(room.get("addressTypeCode")))) {
                    return room.get("addressTypeName");
                }
            }
        }
        return "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
