// Stand-in for the houses area of the app's cloud: the user's houses with their floors and rooms
// and their position (as house/addHouse sends them), which house each device is in (and a house's
// hubs with the devices behind them, as the home page and the hub pages load them), the house
// picture uploads, the weather report (util/getWeather, once a test has put one in), and the
// companies of the office screens with their join records and areas. State lives in memory and is
// forgotten at each reset of the stand-in.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudHouses {

    /** A house: its floors (comma-separated floor codes, "" for none) and its rooms. */
    public static final class House {
        public final String id;
        public volatile String name;
        public volatile String floorList = "";
        public volatile int houseCategory = 2;
        public volatile String houseTypeCode = "";
        /** The address of the house's picture, "" until one is uploaded. */
        public volatile String picUrl = "";
        /** 0 disarmed, 1 armed, 2 partly armed. */
        public volatile String safeSwitch = "0";
        /** 1 when the user gets an SMS on the house's safety alarms. */
        public volatile int safeSmsSwitch;
        /** Where the house is: its address text and coordinates ("" until set). */
        public volatile String place = "";
        public volatile String lat = "";
        public volatile String lon = "";
        /** The floor space as the user typed it ("" until set). */
        public volatile String area = "";
        /**
         * The userId of the account that owns the house (the one that added it, or was handed it);
         * null for a house a test put in, which every account lists as its own.
         */
        public volatile String ownerId;
        /** Rooms: floorCode, addressTypeCode, addressTypeName. */
        public final List<Map<String, Object>> addresses = new CopyOnWriteArrayList<>();

        House(String id) {
            this.id = id;
        }
    }

    /** A company of the office screens, with its areas and the requests to join it. */
    public static final class Company {
        public final String id;
        public final String name;
        public final List<Map<String, Object>> areas = new CopyOnWriteArrayList<>();
        public final List<Map<String, Object>> joins = new CopyOnWriteArrayList<>();

        Company(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final Map<CloudStandIn, CloudHouses> PARTS = new WeakHashMap<>();

    private final CloudStandIn cloud;
    private final Map<String, House> houses = new LinkedHashMap<>();
    private final Map<String, Company> companies = new LinkedHashMap<>();
    /** The user's own requests to join companies. */
    private final List<Map<String, Object>> myJoins = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** The weather util/getWeather reports: city, weather, temperature, humidity, air; or null. */
    private volatile Map<String, Object> weather;

    public CloudHouses(CloudStandIn cloud) {
        this.cloud = cloud;
        synchronized (PARTS) {
            PARTS.put(cloud, this);
        }
        cloud.route("house/addHouse", this::addHouse);
        cloud.route("house/userHouse/list", r -> CloudAccount.of(cloud).sessionEnded(r)
                ? CloudAccount.sessionEndedReply() : Reply.ok("success", houseList(r)));
        cloud.route("house/houseaddress/list", this::addressList);
        cloud.route("house/moveDevice", this::moveDevice);
        cloud.route("house/uploadPic", this::uploadPic);
        cloud.route("util/getWeather", this::weather);
        cloud.route("zidevice/getUserDevices4SimpleInfo", this::devicesOfHouse);
        cloud.route("appliance/listByAi", this::hubsOfHouse);
        cloud.route("office/company/list", r -> Reply.ok("success", companyList()));
        cloud.route("office/company/info", this::companyInfo);
        cloud.route("office/join/list", r -> companyPart(r, "joins"));
        cloud.route("office/area/list", r -> companyPart(r, "areas"));
        cloud.route("office/join/my", r -> Reply.ok("success", new ArrayList<>(myJoins)));
        cloud.route("house/setDefaultHouse", this::setDefaultHouse);
        routeHouseDetails();
        cloud.onReset(() -> {
            synchronized (this) {
                houses.clear();
                companies.clear();
                myJoins.clear();
                weather = null;
                defaultHouse = null;
            }
        });
    }

    /** The houses part of the stand-in. */
    public static CloudHouses of(CloudStandIn cloud) {
        synchronized (PARTS) {
            return PARTS.get(cloud);
        }
    }

    // ---------------------------------------------------------------- state, for runs and tests

    /** Adds a house with the given floors ("" for a house without floors, a home of category 1;
     * with floors, a villa of category 2). */
    public synchronized House addHouse(String name, String floorList) {
        House h = new House("h" + ids.incrementAndGet());
        h.name = name;
        h.floorList = floorList == null ? "" : floorList;
        h.houseCategory = h.floorList.isEmpty() ? 1 : 2;
        houses.put(h.id, h);
        return h;
    }

    public synchronized House house(String id) {
        return id == null ? null : houses.get(id);
    }

    public synchronized List<House> houses() {
        return new ArrayList<>(houses.values());
    }

    public synchronized Company addCompany(String name) {
        Company c = new Company("c" + ids.incrementAndGet(), name);
        companies.put(c.id, c);
        return c;
    }

    /** Records the user's own request to join the company, with its status (0 waiting, 1 agreed). */
    public Map<String, Object> addMyJoin(Company company, int status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "j" + ids.incrementAndGet());
        m.put("companyId", company.id);
        m.put("companyName", company.name);
        m.put("status", status);
        myJoins.add(m);
        company.joins.add(m);
        return m;
    }

    /** The weather that util/getWeather reports from now on, wherever the phone is. */
    public void setWeather(String city, String weatherText, String temperature, String humidity, String air) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("city", city);
        m.put("weather", weatherText);
        m.put("temperature", temperature);
        m.put("humidity", humidity);
        m.put("air", air);
        weather = m;
    }

    /** The device with the given id put in the house (a test's or a run's own device). */
    public Device putDevice(String deviceId, String name, String deviceType, House house) {
        Device d = cloud.deviceOrNew(deviceId);
        d.fields.put("name", name);
        d.fields.put("deviceType", deviceType);
        d.fields.put("houseId", house.id);
        return d;
    }

    // ---------------------------------------------------------------- handlers

    /**
     * JSON-body POST api/house/addHouse: {name | id, floorList, houseCategory, houseTypeCode, place,
     * lat, lon, houseAddresses:[{floorCode, addressTypeCode, addressTypeName}]}. Without an id it adds a
     * house (a name is needed); with one it changes that house: the fields sent replace the
     * stored ones, and rooms on floors no longer listed go. data is the saved house.
     */
    private Reply addHouse(Request r) {
        JSONObject body = r.json();
        if (body == null) {
            return Reply.fail("参数错误");
        }
        String id = body.getString("id");
        CloudAccount.Account owner = CloudAccount.of(cloud).accountOf(r); // asked before locking the houses
        House h;
        synchronized (this) {
            if (id != null && !id.isEmpty()) {
                h = houses.get(id);
                if (h == null) {
                    return Reply.fail("场所不存在");
                }
            } else {
                String name = body.getString("name");
                if (name == null || name.trim().isEmpty()) {
                    return Reply.fail("场所名称不能为空");
                }
                h = addHouse(name.trim(), "");
                h.ownerId = owner == null ? null : owner.userId;
            }
            if (body.containsKey("area")) {
                h.area = body.getString("area") == null ? "" : body.getString("area").trim();
            }
            if (body.containsKey("name") && id != null && !id.isEmpty()) {
                h.name = body.getString("name");
            }
            if (body.containsKey("floorList")) {
                h.floorList = body.getString("floorList") == null ? "" : body.getString("floorList");
            }
            if (body.containsKey("houseCategory")) {
                h.houseCategory = body.getIntValue("houseCategory");
            }
            if (body.containsKey("houseTypeCode")) {
                h.houseTypeCode = body.getString("houseTypeCode");
            }
            if (body.containsKey("place")) {
                h.place = body.getString("place") == null ? "" : body.getString("place").trim();
            }
            if (body.containsKey("lat")) {
                h.lat = body.getString("lat") == null ? "" : body.getString("lat");
            }
            if (body.containsKey("lon")) {
                h.lon = body.getString("lon") == null ? "" : body.getString("lon");
            }
            JSONArray rooms = body.getJSONArray("houseAddresses");
            if (rooms != null) {
                h.addresses.clear();
                for (int i = 0; i < rooms.size(); i++) {
                    JSONObject room = rooms.getJSONObject(i);
                    Map<String, Object> m = new LinkedHashMap<>();
                    if (room.getString("floorCode") != null) {
                        m.put("floorCode", room.getString("floorCode"));
                    }
                    m.put("addressTypeCode", room.getString("addressTypeCode"));
                    m.put("addressTypeName", room.getString("addressTypeName"));
                    h.addresses.add(m);
                }
            }
            List<String> floors = floors(h.floorList);
            h.addresses.removeIf(m -> m.get("floorCode") != null && !floors.isEmpty()
                    && !floors.contains(String.valueOf(m.get("floorCode"))));
        }
        return Reply.ok("保存成功", houseDetail(h));
    }

    /** GET api/house/houseaddress/list?houseId[&floor]: the house's rooms, of one floor if given. */
    private Reply addressList(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        String floor = r.param("floor");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : h.addresses) {
            if (floor == null || floor.isEmpty() || floor.equals(m.get("floorCode"))) {
                out.add(new LinkedHashMap<>(m));
            }
        }
        return Reply.ok("success", out);
    }

    /** Form POST api/house/moveDevice: ziId, houseId. The device and its sub-devices go there. */
    private Reply moveDevice(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        String ziId = r.param("ziId");
        Device d = ziId == null ? null : cloud.device(ziId);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (h.id.equals(d.fields.get("houseId"))) {
            return Reply.fail("设备已在该场所");
        }
        for (Device each : cloud.devices()) {
            if (each == d || ziId.equals(each.fields.get("ziId"))) {
                each.fields.put("houseId", h.id);
            }
        }
        return Reply.ok("转移成功", null);
    }

    /**
     * Form POST ysz/v1/zidevice/getUserDevices4SimpleInfo: houseId. The house's devices (not the
     * sub-devices behind them): ziId, name, deviceName, deviceType, floor, addressId, icon.
     */
    private Reply devicesOfHouse(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : cloud.devices()) {
            Object hub = d.fields.get("ziId");
            if (!houseId.equals(d.fields.get("houseId")) || (hub != null && !d.id.equals(hub))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ziId", d.id);
            m.put("name", d.fields.get("name"));
            m.put("deviceName", d.fields.getOrDefault("deviceName", d.fields.get("name")));
            m.put("ziName", d.fields.get("name"));
            for (String key : Arrays.asList("deviceType", "floor", "addressId", "icon")) {
                if (d.fields.get(key) != null) {
                    m.put(key, d.fields.get(key));
                }
            }
            out.add(m);
        }
        out.sort((a, b) -> String.valueOf(a.get("ziId")).compareTo(String.valueOf(b.get("ziId"))));
        return Reply.ok("success", out);
    }

    /**
     * GET api/appliance/listByAi?houseId: the house's hubs (and other devices not behind a hub),
     * each with the devices behind it as children, in the shape of DeviceEntityV4: ziId, name,
     * deviceModel, addressId, addressName (its room's name, "" when the house has no such room),
     * isOwner, online, loadStatus, loadErrorType, minOtaFlag, connectFlag, deviceVersion,
     * subVersion and safeNum from the hub's fields and status (defaults "1", "1", "0", "", "0",
     * "1", "1", "", 0); each child carries its fields, id, ziId, collect, addressName, its
     * status as lastInfo, voiceFlag, lightType, plugType, blindType, relatedStatus ("0" when not
     * stored), deviceName (its name when not stored), yblType, subType, relatedId and deviceBrand (""
     * when not stored).
     */
    private Reply hubsOfHouse(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        House house = house(houseId);
        List<Device> devices = cloud.devices();
        devices.sort((a, b) -> a.id.compareTo(b.id));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : devices) {
            Object hubId = d.fields.get("ziId");
            if (!houseId.equals(String.valueOf(d.fields.get("houseId"))) || (hubId != null && !d.id.equals(hubId))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ziId", d.id);
            m.put("name", d.fields.getOrDefault("name", d.fields.getOrDefault("deviceName", "")));
            m.put("deviceModel", d.fields.getOrDefault("deviceModel", ""));
            m.put("addressId", d.fields.getOrDefault("addressId", ""));
            m.put("addressName", roomName(house, d));
            Object[][] defaults = {{"isOwner", "1"}, {"online", "1"}, {"loadStatus", "0"}, {"loadErrorType", ""},
                    {"minOtaFlag", "0"}, {"connectFlag", "1"}, {"deviceVersion", "1"}, {"subVersion", ""}, {"safeNum", 0}};
            for (Object[] kv : defaults) {
                String key = (String) kv[0];
                m.put(key, d.status.containsKey(key) ? d.status.get(key) : d.fields.getOrDefault(key, kv[1]));
            }
            List<Map<String, Object>> children = new ArrayList<>();
            for (Device c : devices) {
                if (c.id.equals(d.id) || !d.id.equals(c.fields.get("ziId"))) {
                    continue;
                }
                Map<String, Object> child = new LinkedHashMap<>(c.fields);
                child.remove("houseId");
                child.put("id", c.id);
                child.put("collect", c.collect);
                child.put("addressName", roomName(house, c));
                child.put("lastInfo", new LinkedHashMap<>(c.status));
                // The control pages read these kind and voice flags of every device: "0" when not stored.
                for (String key : new String[]{"voiceFlag", "lightType", "plugType", "blindType", "relatedStatus"}) {
                    child.putIfAbsent(key, "0");
                }
                child.putIfAbsent("deviceName", c.fields.getOrDefault("name", ""));
                child.putIfAbsent("yblType", "");
                child.putIfAbsent("subType", "");
                child.putIfAbsent("relatedId", "");
                child.putIfAbsent("deviceBrand", ""); // a remote's brand, "" for none (the page then names its kind)
                children.add(child);
            }
            m.put("children", children);
            out.add(m);
        }
        return Reply.ok("success", out);
    }

    /** The name of the device's room in the house, "" when the house has no such room. */
    static String roomName(House house, Device d) {
        if (house != null) {
            for (Map<String, Object> room : house.addresses) {
                if (String.valueOf(room.get("addressTypeCode")).equals(String.valueOf(d.fields.get("addressId")))
                        && (d.fields.get("floor") == null
                        || String.valueOf(room.get("floorCode")).equals(String.valueOf(d.fields.get("floor"))))) {
                    return String.valueOf(room.get("addressTypeName"));
                }
            }
        }
        return "";
    }

    /**
     * Multipart POST api/house/uploadPic?houseId&housePicFile: stores the file as any upload
     * does; its address becomes the house's picture.
     */
    private Reply uploadPic(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        Reply reply = cloud.upload(r);
        JSONObject answer = JSONObject.parseObject(reply.bodyText());
        if (answer.getIntValue("flag") == 1) {
            h.picUrl = answer.getString("data").split(",")[0];
        }
        return reply;
    }

    /**
     * Form POST api/util/getWeather: lat, lng (the phone's position, numbers). data {city, weather,
     * temperature, humidity, air}; flag 0 while no weather was put in.
     */
    private Reply weather(Request r) {
        try {
            Double.parseDouble(r.param("lat"));
            Double.parseDouble(r.param("lng"));
        } catch (RuntimeException e) {
            return Reply.fail("位置信息错误");
        }
        Map<String, Object> now = weather;
        return now == null ? Reply.fail("暂无天气信息") : Reply.ok("success", new LinkedHashMap<>(now));
    }

    /** GET api/office/company/info?id: the company, or flag 0 when it is unknown. */
    private Reply companyInfo(Request r) {
        Company c = company(r.param("id"));
        if (c == null) {
            return Reply.fail("公司不存在");
        }
        Map<String, Object> m = companyMap(c);
        m.put("areaCount", c.areas.size());
        m.put("memberCount", c.joins.size());
        return Reply.ok("success", m);
    }

    /** office/join/list (GET) and office/area/list (form POST), by companyId. */
    private Reply companyPart(Request r, String part) {
        Company c = company(r.param("companyId"));
        if (c == null) {
            return Reply.fail("公司不存在");
        }
        return Reply.ok("success", new ArrayList<>("joins".equals(part) ? c.joins : c.areas));
    }

    // ---------------------------------------------------------------- answers

    /**
     * The shape of HomeListEntity.DataBean; the first house is the default one. The signed-in
     * account lists the houses it owns (isOwner 1) and those shared with it (isOwner 0).
     */
    private List<Map<String, Object>> houseList(Request r) {
        CloudAccount.Account user = CloudAccount.of(cloud).accountOf(r);
        List<Map<String, Object>> out = new ArrayList<>();
        for (House h : houses()) {
            boolean owner = h.ownerId == null || user != null && h.ownerId.equals(user.userId);
            if (!owner && (user == null || members.getOrDefault(h.id, List.of()).stream()
                    .noneMatch(m -> user.userId.equals(m.get("userId"))))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", h.id);
            m.put("houseId", h.id); // the device manager reads the id under this name
            m.put("name", h.name);
            m.put("floorList", h.floorList);
            m.put("houseCategory", h.houseCategory);
            m.put("houseTypeCode", h.houseTypeCode);
            m.put("defFlag", h.id.equals(defaultHouse) || houses.get(defaultHouse) == null && out.isEmpty() ? 1 : 0);
            m.put("isOwner", owner ? 1 : 0);
            m.put("picUrl", h.picUrl);
            m.put("place", h.place);
            m.put("lat", h.lat);
            m.put("lon", h.lon);
            m.put("safeSwitch", h.safeSwitch);
            m.put("safeSmsSwitch", h.safeSmsSwitch);
            out.add(m);
        }
        return out;
    }

    /** The shape of HomeDetailEntity.DataBean. */
    private static Map<String, Object> houseDetail(House h) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", h.id);
        m.put("name", h.name);
        m.put("floorList", h.floorList);
        m.put("houseCategory", h.houseCategory);
        m.put("houseTypeCode", h.houseTypeCode);
        m.put("picUrl", h.picUrl);
        m.put("place", h.place);
        m.put("lat", h.lat);
        m.put("lon", h.lon);
        m.put("area", h.area);
        List<Map<String, Object>> rooms = new ArrayList<>();
        for (Map<String, Object> room : h.addresses) {
            rooms.add(new LinkedHashMap<>(room));
        }
        m.put("houseAddresses", rooms);
        return m;
    }

    private synchronized List<Map<String, Object>> companyList() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Company c : companies.values()) {
            out.add(companyMap(c));
        }
        return out;
    }

    private static Map<String, Object> companyMap(Company c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("name", c.name);
        return m;
    }

    private synchronized Company company(String id) {
        return id == null ? null : companies.get(id);
    }

    private static List<String> floors(String floorList) {
        List<String> out = new ArrayList<>();
        if (floorList != null) {
            for (String f : floorList.split(",")) {
                if (!f.trim().isEmpty()) {
                    out.add(f.trim());
                }
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- a house's detail and members

    /** House id -> the accounts the house is shared with: id (the house), userId, loginName (the phone). */
    private final Map<String, List<Map<String, Object>>> members = new java.util.concurrent.ConcurrentHashMap<>();

    /** The paths of the house's own screens (called from the constructor). */
    private void routeHouseDetails() {
        cloud.route("house/queryHouseInfo", this::houseInfo);
        cloud.route("house/queryHouseMember", this::houseMembers);
        cloud.route("house/shareHouse", this::shareHouse);
        cloud.route("house/delSharerHouse", this::delSharer);
        cloud.route("house/delHouse", this::delHouse);
        cloud.route("house/transfer", this::transfer);
        cloud.onReset(members::clear);
    }

    /** The house is shared with the account of that phone (its userId as the account area has it). */
    public Map<String, Object> addMember(House house, String userId, String phone) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", house.id);
        m.put("userId", userId);
        m.put("loginName", phone);
        members.computeIfAbsent(house.id, k -> new CopyOnWriteArrayList<>()).add(m);
        return m;
    }

    /** The accounts the house is shared with (userId, loginName). */
    public List<Map<String, Object>> members(House house) {
        return new ArrayList<>(members.getOrDefault(house.id, List.of()));
    }

    /**
     * Form POST api/house/queryHouseInfo: id. The house (HomeDetailEntity.DataBean) with its
     * deviceCount, the devices of the house that its device list shows.
     */
    private Reply houseInfo(Request r) {
        House h = house(r.param("id"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        Map<String, Object> data = houseDetail(h);
        int count = 0;
        for (Device d : cloud.devices()) {
            Object hub = d.fields.get("ziId");
            if (h.id.equals(d.fields.get("houseId")) && (hub == null || d.id.equals(hub))) {
                count++;
            }
        }
        data.put("deviceCount", count);
        return Reply.ok("success", data);
    }

    /**
     * Form POST api/house/queryHouseMember: houseId. The people of the house: its owner (the
     * asker when the house has none set), then the accounts it is shared with.
     */
    private Reply houseMembers(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        CloudAccount accounts = CloudAccount.of(cloud);
        CloudAccount.Account owner = h.ownerId == null ? accounts.accountOf(r) : accounts.accountByUserId(h.ownerId);
        List<Map<String, Object>> data = new ArrayList<>();
        if (owner != null) {
            data.add(Map.of("id", h.id, "userId", owner.userId, "loginName", owner.phone));
        }
        data.addAll(members.getOrDefault(h.id, List.of()));
        return Reply.ok("success", data);
    }

    /**
     * Form POST api/house/shareHouse: houseId, toPhone, telAreaCode, code, randomStr. The picture
     * code of randomStr must be the one typed; the phone must have an account that is not yet a
     * member; then the house is shared with it.
     */
    private Reply shareHouse(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        if (!CloudAccount.of(cloud).takePictureCode(r.param("randomStr"), r.param("code"))) {
            return Reply.fail("图片验证码错误");
        }
        String phone = r.param("toPhone") == null ? "" : r.param("toPhone").trim();
        CloudAccount.Account a = CloudAccount.of(cloud).account(phone);
        if (a == null) {
            return Reply.fail("该手机号未注册");
        }
        for (Map<String, Object> m : members.getOrDefault(h.id, List.of())) {
            if (a.userId.equals(m.get("userId"))) {
                return Reply.fail("该用户已是场所成员");
            }
        }
        addMember(h, a.userId, a.phone);
        return Reply.ok("分享成功", null);
    }

    /** Form POST api/house/delSharerHouse: houseId, partnerId (the member's userId). */
    private Reply delSharer(Request r) {
        House h = house(r.param("houseId"));
        List<Map<String, Object>> list = h == null ? null : members.get(h.id);
        if (list == null || !list.removeIf(m -> m.get("userId").equals(r.param("partnerId")))) {
            return Reply.fail("成员不存在");
        }
        return Reply.ok("删除成功", null);
    }

    /** Form POST api/house/delHouse: id. The house goes, with its members and its devices. */
    private Reply delHouse(Request r) {
        String id = r.param("id");
        synchronized (this) {
            if (id == null || houses.remove(id) == null) {
                return Reply.fail("场所不存在");
            }
        }
        members.remove(id);
        for (Device d : cloud.devices()) {
            if (id.equals(d.fields.get("houseId"))) {
                cloud.removeDevice(d.id);
            }
        }
        return Reply.ok("删除成功", null);
    }

    /**
     * Form POST api/house/transfer: houseId, toPhone, telAreaCode, code (the SMS code sent to
     * toPhone), isDelShared, randomStr. The signed-in account must own the house and toPhone have
     * an account; the code must be the last one sent to toPhone. The house then belongs to that
     * account (no longer one of its members); isDelShared "true" drops the other members too.
     */
    private Reply transfer(Request r) {
        House h = house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        CloudAccount accounts = CloudAccount.of(cloud);
        CloudAccount.Account me = accounts.accountOf(r);
        if (me == null || !me.userId.equals(h.ownerId)) {
            return Reply.fail("只有房主才能转让场所");
        }
        String phone = r.param("toPhone") == null ? "" : r.param("toPhone").trim();
        CloudAccount.Account to = accounts.account(phone);
        if (to == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!accounts.takeSmsCode(phone, r.param("code"))) {
            return Reply.fail("验证码错误");
        }
        h.ownerId = to.userId;
        List<Map<String, Object>> list = members.computeIfAbsent(h.id, k -> new CopyOnWriteArrayList<>());
        list.removeIf(m -> "true".equals(r.param("isDelShared")) || to.userId.equals(m.get("userId")));
        return Reply.ok("转移成功", null);
    }

    /** The house the user chose as default (house/setDefaultHouse); null: the first one. */
    private volatile String defaultHouse;

    /** Form POST house/setDefaultHouse: houseId, the house that the list marks defFlag 1 from now on. */
    private synchronized Reply setDefaultHouse(Request r) {
        if (house(r.param("houseId")) == null) {
            return Reply.fail("场所不存在");
        }
        defaultHouse = r.param("houseId");
        return Reply.ok("设置成功", null);
    }
}
