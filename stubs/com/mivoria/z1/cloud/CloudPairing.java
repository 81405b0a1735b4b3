// The pairing area of the cloud stand-in (part of CloudStandIn, which stands in for the app's
// cloud): binding a Wi-Fi gateway that answered a smart-link search to a house, the module's model
// by its MAC, the tokens that Wi-Fi pairing hands to a device and the devices that joined with
// them, the learning of a gateway's remote (a curtain's) and its tests, adding sub-devices behind a
// gateway or a paired Wi-Fi device to a house, the user's saved infrared code sets and the gateways
// that can take one, the firmware a Wi-Fi device can upgrade to, the room a newly bound gateway is
// put in, the voice assistant a Wi-Fi device answers through, the searches of a gateway for the
// wireless lights and controllers around it (what the gateway finds is pushed on the socket; a test
// says what it found: yblFound, yblSearchEnd; or puts devices near a gateway to join its next
// search, subset/light/ybl/search or subset/search: waitToJoin), and a gateway's new name and the
// accounts it is shared with (by their phone numbers). A device added here becomes a CloudStandIn.Device, so the
// house's device lists list it. No device joins a token by itself: a test puts one there (join).
// The catalogue of models that can be added (by category) is the cloud's own data: a test or a
// run puts each model in (catalogueModel). State lives in memory and goes at each reset.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudPairing {

    /** A pairing token handed out for a house, and the devices that joined with it. */
    public static final class Token {
        public final String token;
        /** What the app hands to the device being paired. */
        public final String appToken;
        public final String houseId;
        /** id -> name of each device that joined. */
        public final Map<String, String> joined = Collections.synchronizedMap(new LinkedHashMap<>());

        Token(String token, String appToken, String houseId) {
            this.token = token;
            this.appToken = appToken;
            this.houseId = houseId;
        }
    }

    private static final Map<CloudStandIn, CloudPairing> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    private final List<Token> tokens = new CopyOnWriteArrayList<>();
    /** Learning sessions by id: the gateway, type, model and subtype learnt. */
    private final Map<String, Map<String, Object>> studies = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Saved infrared code sets: id, name, rid, deviceBrand, deviceType. */
    private final List<Map<String, Object>> codes = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    /** Gateways searching for wireless lights and controllers: ziId -> the search type asked. */
    private final Map<String, String> yblSearches = new ConcurrentHashMap<>();
    /** The catalogue: categories (name, sort, deviceModels) in the order they were put in. */
    private final List<Map<String, Object>> catalogue = new CopyOnWriteArrayList<>();

    public CloudPairing(CloudStandIn cloud) {
        this.cloud = cloud;
        AREAS.put(cloud, this);
        routeDetails();
        cloud.route("device/aiDevice/add", this::bindGateway);
        cloud.route("zidevice/getZiVer", this::moduleVersion);
        cloud.route("thirdDevice/tuya/getDeviceToken", this::deviceToken);
        cloud.route("thirdDevice/tuya/deviceListOfToken", this::devicesOfToken);
        cloud.route("subset/study", this::study);
        cloud.route("subset/test", this::test);
        cloud.route("subset/add", this::addDevice);
        cloud.route("infrared/history/list", r -> Reply.ok("success", new ArrayList<>(codes)));
        cloud.route("infrared/history/aiDevice/list", this::gatewaysForCode);
        cloud.route("subset/wifi/upgradeInfo", this::upgradeInfo);
        cloud.route("subset/wifi/confirmUpgrade", this::confirmUpgrade);
        cloud.route("device/aiDevice/updateAddress", this::updateAddress);
        cloud.route("subset/bindAiDevice", this::bindAiDevice);
        cloud.route("subset/light/ybl/search", this::yblSearch);
        cloud.route("device/aiDevice/updateName", this::renameGateway);
        cloud.route("device/aiDevice/share", this::shareGateway);
        cloud.route("device/devicemodel/category/list", this::catalogueList);
        cloud.onReset(waitingToJoin::clear);
        cloud.onReset(() -> {
            catalogue.clear();
            tokens.clear();
            studies.clear();
            codes.clear();
            yblSearches.clear();
        });
    }

    /** The pairing area of a running stand-in, for tests to store and read its state. */
    public static CloudPairing of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- state for tests

    /** The token handed out last, or null. */
    public Token lastToken() {
        return tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
    }

    /** A device joined the cloud with the token (or the app's token of it). */
    public void join(String token, String deviceId, String name) {
        Token t = token(token);
        if (t == null) {
            throw new IllegalArgumentException("unknown token " + token);
        }
        t.joined.put(deviceId, name);
    }

    /** Saves an infrared code set of the user's; answers its id. */
    public String addCode(String name, String rid, String deviceBrand, String deviceType) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", "c" + ids.incrementAndGet());
        m.put("name", name);
        m.put("rid", rid);
        m.put("deviceBrand", deviceBrand);
        m.put("deviceType", deviceType);
        codes.add(m);
        return (String) m.get("id");
    }

    /** Whether the gateway was asked to search for wireless lights and controllers. */
    public boolean yblSearching(String ziId) {
        return yblSearches.containsKey(ziId);
    }

    /**
     * The searching gateway found a device: pushes it (yblId, yblType, lights... as the gateway
     * reports it) as a yblLightSearch message. Returns how many app links the push reached.
     */
    public int yblFound(String ziId, Map<String, Object> device) {
        if (!yblSearches.containsKey(ziId)) {
            throw new IllegalStateException("gateway " + ziId + " is not searching: the app asked for no search");
        }
        Map<String, Object> m = new LinkedHashMap<>(device);
        m.put("cmdType", "yblLightSearch");
        m.put("macId", ziId);
        return cloud.push(JSON.toJSONString(m));
    }

    /** The gateway's search ended: pushes yblSearchEnd. */
    public int yblSearchEnd(String ziId) {
        yblSearches.remove(ziId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cmdType", "yblSearchEnd");
        m.put("macId", ziId);
        return cloud.push(JSON.toJSONString(m));
    }

    /**
     * Puts a model in the catalogue, in the category of that name (made, with its sort, when
     * new): name, deviceTypeCode, code (the model code), postStatus 1 (it can be added), no
     * standard codes ("") and no versions to choose from (an empty versionList).
     * Answers the model, for a test to set subType, standardCodes, titleRemark, softwareMap,
     * versionList or postStatus.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> catalogueModel(String category, int sort, String name,
                                                           String deviceTypeCode, String code) {
        Map<String, Object> group = null;
        for (Map<String, Object> c : catalogue) {
            if (category.equals(c.get("name"))) {
                group = c;
            }
        }
        if (group == null) {
            group = Collections.synchronizedMap(new LinkedHashMap<>());
            group.put("name", category);
            group.put("sort", sort);
            group.put("deviceModels", new CopyOnWriteArrayList<Map<String, Object>>());
            catalogue.add(group);
        }
        Map<String, Object> model = Collections.synchronizedMap(new LinkedHashMap<>());
        model.put("name", name);
        model.put("deviceTypeCode", deviceTypeCode);
        model.put("code", code);
        model.put("postStatus", 1);
        model.put("standardCodes", "");
        model.put("versionList", new CopyOnWriteArrayList<Map<String, Object>>());
        ((List<Map<String, Object>>) group.get("deviceModels")).add(model);
        return model;
    }

    private Token token(String token) {
        for (Token t : tokens) {
            if (t.token.equals(token) || t.appToken.equals(token)) {
                return t;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- handlers

    /**
     * GET api/device/devicemodel/category/list: the catalogue, categories by their sort, each
     * {name, sort, deviceModels:[{name, deviceTypeCode, code, postStatus, ...}]}.
     */
    private Reply catalogueList(Request r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : catalogue) {
            out.add(new LinkedHashMap<>(c));
        }
        out.sort((a, b) -> Integer.compare((Integer) a.get("sort"), (Integer) b.get("sort")));
        return Reply.ok("success", out);
    }

    /**
     * Form POST api/device/aiDevice/add: ziId (the module's MAC), houseId, deviceAddress, floor,
     * wifiName. Binds the gateway to the house; one bound to another house is refused.
     */
    private Reply bindGateway(Request r) {
        String ziId = r.param("ziId");
        String houseId = r.param("houseId");
        if (ziId == null || ziId.isEmpty()) {
            return Reply.fail("ziId missing");
        }
        if (CloudHouses.of(cloud).house(houseId) == null) {
            return Reply.fail("房屋不存在");
        }
        Device known = cloud.device(ziId);
        if (known != null && known.fields.get("houseId") != null && !houseId.equals(known.fields.get("houseId"))) {
            return Reply.fail("设备已被其他家庭绑定");
        }
        Device d = cloud.deviceOrNew(ziId);
        d.fields.put("houseId", houseId);
        d.fields.putIfAbsent("name", "智能网关");
        putParam(d, r, "deviceAddress", "addressId");
        putParam(d, r, "floor", "floor");
        putParam(d, r, "wifiName", "wifiName");
        return Reply.ok("绑定成功", null);
    }

    /** Form POST ysz/v1/zidevice/getZiVer: macId. The module's standard code and version. */
    private Reply moduleVersion(Request r) {
        String mac = r.param("macId");
        Device d = mac == null ? null : cloud.device(mac);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("ziId", d.id);
        data.put("standardCode", d.fields.get("standardCode"));
        data.put("version", d.fields.get("version"));
        return Reply.ok("success", data);
    }

    /** GET api/thirdDevice/tuya/getDeviceToken?houseId: a new token pair for the house. */
    private Reply deviceToken(Request r) {
        String houseId = r.param("houseId");
        if (CloudHouses.of(cloud).house(houseId) == null) {
            return Reply.fail("房屋不存在");
        }
        int n = ids.incrementAndGet();
        Token t = new Token("tk" + n, "app" + n, houseId);
        tokens.add(t);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", t.token);
        data.put("deviceTokenToApp", t.appToken);
        return Reply.ok("success", data);
    }

    /** GET api/thirdDevice/tuya/deviceListOfToken?token: data.successDevices, those that joined. */
    private Reply devicesOfToken(Request r) {
        Token t = token(String.valueOf(r.param("token")));
        if (t == null) {
            return Reply.fail("token无效");
        }
        List<Map<String, Object>> joined = new ArrayList<>();
        synchronized (t.joined) {
            t.joined.forEach((id, name) -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", id);
                m.put("name", name);
                joined.add(m);
            });
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("successDevices", joined);
        return Reply.ok("success", data);
    }

    /**
     * JSON-body POST api/subset/study?deviceModel&deviceType&ziId, body {subtype, deviceCount}:
     * the gateway learns the remote; data.id names what it learnt, for the test and the add that
     * follow, data.code is the remote's code it heard, and data.deviceCount the outputs asked.
     */
    private Reply study(Request r) {
        if (gateway(r) == null) {
            return Reply.fail("网关不在线");
        }
        Map<String, Object> s = new LinkedHashMap<>(r.fields());
        int n = ids.incrementAndGet();
        String id = "st" + n;
        s.put("code", String.format("%06X", n));
        studies.put(id, s);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", id);
        data.put("code", s.get("code"));
        data.put("deviceCount", s.get("deviceCount") == null ? "" : String.valueOf(s.get("deviceCount")));
        return Reply.ok("学习成功", data);
    }

    /** JSON-body POST api/subset/test?deviceModel&deviceType&ziId&oper: the gateway sends oper. */
    private Reply test(Request r) {
        if (gateway(r) == null) {
            return Reply.fail("网关不在线");
        }
        String oper = r.param("oper");
        if (oper == null || oper.isEmpty()) {
            return Reply.fail("oper missing");
        }
        return Reply.ok("已发送", null);
    }

    /**
     * JSON-body POST api/subset/add. With a body deviceId: a Wi-Fi device that joined with a
     * token goes into the house (houseId, deviceType, deviceModel, subtype, addressId, floor).
     * Otherwise a sub-device goes behind the gateway ziId, in its house, with the body's fields
     * (rid, deviceBrand...; the brand may come as a parameter too) and what a learning session (body id) learnt. data: the device's id
     * and addressId (its room).
     */
    private Reply addDevice(Request r) {
        JSONObject body = r.json() == null ? new JSONObject() : r.json();
        String wifiId = body.getString("deviceId");
        Device d;
        if (wifiId != null && !wifiId.isEmpty()) {
            Token joinedWith = null;
            for (Token t : tokens) {
                if (t.joined.containsKey(wifiId)) {
                    joinedWith = t;
                }
            }
            if (joinedWith == null) {
                return Reply.fail("设备未配网");
            }
            String houseId = r.query("houseId");
            d = cloud.deviceOrNew(wifiId);
            d.fields.put("houseId", houseId == null || houseId.isEmpty() ? joinedWith.houseId : houseId);
            String name = joinedWith.joined.get(wifiId);
            d.fields.put("name", name != null ? name : defaultName(r.param("deviceType")));
            putParam(d, r, "floor", "floor");
        } else {
            Device hub = gateway(r);
            if (hub == null) {
                return Reply.fail("网关不存在");
            }
            Map<String, Object> learnt = body.getString("id") == null ? null : studies.remove(body.getString("id"));
            if (learnt != null && !hub.id.equals(learnt.get("ziId"))) {
                return Reply.fail("学习记录不属于该网关");
            }
            Device sub = cloud.deviceOrNew("sd" + ids.incrementAndGet());
            body.remove("id");
            body.forEach((k, v) -> {
                if (v != null) {
                    sub.fields.put(k, v);
                }
            });
            d = sub;
            d.fields.put("ziId", hub.id);
            if (hub.fields.get("houseId") != null) {
                d.fields.put("houseId", hub.fields.get("houseId"));
            }
            putParam(d, r, "deviceBrand", "deviceBrand");
            Object brand = d.fields.get("deviceBrand");
            d.fields.put("name", brand != null && !brand.toString().isEmpty() ? brand : defaultName(r.param("deviceType")));
            putParam(d, r, "relatedId", "relatedId");
        }
        putParam(d, r, "deviceType", "deviceType");
        putParam(d, r, "deviceModel", "deviceModel");
        putParam(d, r, "subtype", "subType");
        putParam(d, r, "addressId", "addressId");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", d.id);
        if (d.fields.get("addressId") != null) {
            data.put("addressId", d.fields.get("addressId"));
        }
        return Reply.ok("添加成功", data);
    }

    /**
     * GET api/infrared/history/aiDevice/list?houseId&id: the house's gateways that can take the
     * saved code set id (as ziId, name, deviceName, deviceType, deviceModel, floor, addressId,
     * icon); an unknown code set is refused.
     */
    private Reply gatewaysForCode(Request r) {
        String houseId = r.param("houseId");
        String codeId = r.param("id");
        if (codes.stream().noneMatch(c -> c.get("id").equals(codeId))) {
            return Reply.fail("码库不存在");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : cloud.devices()) {
            Object hub = d.fields.get("ziId");
            if (houseId == null || !houseId.equals(d.fields.get("houseId")) || (hub != null && !d.id.equals(hub))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ziId", d.id);
            m.put("name", d.fields.get("name"));
            m.put("deviceName", d.fields.getOrDefault("deviceName", d.fields.get("name")));
            for (String key : new String[]{"deviceType", "deviceModel", "floor", "addressId", "icon"}) {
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
     * GET api/subset/wifi/upgradeInfo?deviceId&deviceModel&deviceType&ziId: obj.versionName is
     * the firmware the cloud holds for the device (its newVersion field); no obj when it holds
     * none.
     */
    private Reply upgradeInfo(Request r) {
        Device d = wifiDevice(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> obj = null;
        if (d.fields.get("newVersion") != null) {
            obj = new LinkedHashMap<>();
            obj.put("versionName", d.fields.get("newVersion"));
        }
        return Reply.withObj("success", obj);
    }

    /** Form POST api/subset/wifi/confirmUpgrade: deviceId... The device moves to newVersion. */
    private Reply confirmUpgrade(Request r) {
        Device d = wifiDevice(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Object newVersion = d.fields.get("newVersion");
        if (newVersion == null || newVersion.equals(d.fields.get("version"))) {
            return Reply.fail("已是最新版本");
        }
        d.fields.put("version", newVersion);
        return Reply.ok("升级成功", null);
    }

    /**
     * Form POST api/device/aiDevice/updateAddress: ziId, addressId. Puts the gateway in a room of
     * its house (one the house has, when the cloud knows the house).
     */
    private Reply updateAddress(Request r) {
        String ziId = r.param("ziId");
        String addressId = r.param("addressId");
        Device d = ziId == null || ziId.isEmpty() ? null : cloud.device(ziId);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (addressId == null || addressId.isEmpty()) {
            return Reply.fail("请选择房间");
        }
        Object houseId = d.fields.get("houseId");
        CloudHouses.House house = houseId == null ? null : CloudHouses.of(cloud).house(String.valueOf(houseId));
        if (house != null && house.addresses.stream().noneMatch(m -> addressId.equals(String.valueOf(m.get("addressTypeCode"))))) {
            return Reply.fail("房间不存在");
        }
        d.fields.put("addressId", addressId);
        return Reply.ok("修改成功", null);
    }

    /**
     * Form POST api/subset/bindAiDevice: deviceId, deviceType, deviceModel, subtype, ziId. Binds
     * the device to the voice assistant ziId (its bindZiId), or unbinds it for an empty ziId; the
     * assistant must be one the cloud knows.
     */
    private Reply bindAiDevice(Request r) {
        Device d = wifiDevice(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String ziId = r.param("ziId");
        if (ziId == null || ziId.isEmpty()) {
            if (d.fields.remove("bindZiId") == null) {
                return Reply.fail("设备未绑定语音管家");
            }
            return Reply.ok("解绑成功", null);
        }
        if (cloud.device(ziId) == null) {
            return Reply.fail("语音管家不存在");
        }
        d.fields.put("bindZiId", ziId);
        return Reply.ok("绑定成功", null);
    }

    /**
     * Form POST api/subset/light/ybl/search: ziId, type. The gateway starts searching; what it
     * finds comes later over the socket.
     */
    private Reply yblSearch(Request r) {
        Device hub = gateway(r);
        if (hub == null) {
            return Reply.fail("网关不在线");
        }
        String type = r.param("type");
        yblSearches.put(hub.id, type == null ? "" : type);
        searchFound(hub.id, null);
        return Reply.ok("开始搜索", null);
    }

    // ---------------------------------------------------------------- helpers

    /** The gateway the request names by ziId, when the cloud knows it. */
    private Device gateway(Request r) {
        String ziId = r.param("ziId");
        return ziId == null || ziId.isEmpty() ? null : cloud.device(ziId);
    }

    private Device wifiDevice(Request r) {
        String id = r.param("deviceId");
        return id == null || id.isEmpty() ? null : cloud.device(id);
    }

    private static void putParam(Device d, Request r, String param, String field) {
        String v = r.param(param);
        if (v != null && !v.isEmpty()) {
            d.fields.put(field, v);
        }
    }

    private static String defaultName(String deviceType) {
        if ("009".equals(deviceType)) {
            return "窗帘";
        }
        if ("010".equals(deviceType)) {
            return "插座";
        }
        return "新设备";
    }

    /** Form POST api/device/aiDevice/updateName: ziId, name (1 to 20 characters). */
    private Reply renameGateway(Request r) {
        String ziId = r.param("ziId");
        Device d = ziId == null ? null : cloud.device(ziId);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String name = r.param("name");
        if (name == null || name.trim().isEmpty()) {
            return Reply.fail("设备名称不能为空");
        }
        if (name.trim().length() > 20) {
            return Reply.fail("设备名称不能超过20个字");
        }
        d.fields.put("name", name.trim());
        return Reply.ok("修改成功", null);
    }

    /**
     * Form POST api/device/aiDevice/share: ziId, mobile (an account's phone number), telAreaCode.
     * The number joins the gateway's field "sharers" (once).
     */
    @SuppressWarnings("unchecked")
    private Reply shareGateway(Request r) {
        String ziId = r.param("ziId");
        Device d = ziId == null ? null : cloud.device(ziId);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        String mobile = r.param("mobile");
        if (mobile == null || mobile.trim().isEmpty()) {
            return Reply.fail("请输入手机号");
        }
        if (CloudAccount.of(cloud).account(mobile.trim()) == null) {
            return Reply.fail("该用户未注册");
        }
        List<String> sharers = (List<String>) d.fields.computeIfAbsent("sharers", k -> new CopyOnWriteArrayList<String>());
        if (sharers.contains(mobile.trim())) {
            return Reply.fail("已分享给该用户");
        }
        sharers.add(mobile.trim());
        return Reply.ok("分享成功", null);
    }

    // ---------------------------------------------------------------- a gateway's details

    /** Firmware the cloud offers, by the hub's model (deviceVersion): versionName, downUrl, md5. */
    private final Map<String, Map<String, Object>> firmware = new ConcurrentHashMap<>();

    /** The paths of a gateway's detail screens (called from the constructor). */
    private void routeDetails() {
        cloud.route("device/aiDevice/detail", this::hubDetail);
        cloud.route("zidevice/getNewOtaVer", this::newOtaVersion);
        cloud.route("thirdDevice/getDeviceInfo", this::thirdDeviceInfo);
        cloud.route("device/aiDevice/childLockSwitch", r -> hubSwitch(r, "lock", "childControl"));
        cloud.route("device/aiDevice/nightLightSwitch", r -> hubSwitch(r, "open", "lightFlag"));
        cloud.route("device/aiDevice/delete", this::deleteHub);
        cloud.route("device/aiDevice/reset", this::resetHub);
        cloud.route("device/aiDevice/ignoreFrequentOffline", this::ignoreFrequentOffline);
        cloud.route("subset/centralair/modify485", this::modify485);
        cloud.onReset(firmware::clear);
        routeOta();
    }

    /** The cloud offers this firmware to the hubs of the model (deviceVersion, e.g. "1" for A1). */
    public void offerFirmware(String deviceVersion, String versionName, String downUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("versionName", versionName);
        m.put("downUrl", downUrl);
        m.put("md5", "");
        firmware.put(deviceVersion, m);
    }

    /**
     * GET api/device/aiDevice/detail?ziId&userId (also form POST under ysz/v1): the hub as its detail
     * screen reads it (Z1DetailEntity.DataBean): online ("1" unless its status says otherwise),
     * wifiName, standardName, standardCode, subVersion, firmwareVersion (its version), icon,
     * ownerUserName (the userId asked with when none is stored), address485, childControl, the
     * voice (voiceSwitch, voiceControl) and quiet hours (noDisturb) that the device paths stored,
     * lightFlag, frequentOffline, softwares and tags when stored, and isNewOtaFlag "1" when the
     * cloud offers a newer firmware for its model. The same object is also the reply's obj, where
     * the firmware screen (ysz/v1 form POST) reads it.
     */
    private Reply hubDetail(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("online", String.valueOf(d.status.getOrDefault("online", "1")));
        data.put("virtual", false);
        data.put("frequentOffline", Boolean.parseBoolean(String.valueOf(d.fields.get("frequentOffline"))));
        String owner = r.param("userId");
        data.put("ownerUserName", d.fields.getOrDefault("ownerUserName", owner == null ? "" : owner));
        for (String key : new String[]{"wifiName", "standardName", "standardCode", "subVersion", "icon", "address485"}) {
            data.put(key, String.valueOf(d.fields.getOrDefault(key, "")));
        }
        String version = String.valueOf(d.fields.getOrDefault("version", ""));
        data.put("firmwareVersion", version);
        data.put("childControl", String.valueOf(d.fields.getOrDefault("childControl", "0")));
        data.put("voiceSwitch", String.valueOf(d.fields.getOrDefault("voiceSwitch", "1")));
        for (String key : new String[]{"voiceControl", "lightFlag", "noDisturb", "softwares", "tags"}) {
            if (d.fields.get(key) != null) {
                data.put(key, d.fields.get(key));
            }
        }
        Map<String, Object> offer = firmware.get(String.valueOf(d.fields.get("deviceModel")));
        boolean newer = offer != null && String.valueOf(offer.get("versionName")).compareTo(version) > 0;
        data.put("isNewOtaFlag", newer ? "1" : "0");
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        m.put("data", data);
        m.put("obj", JSON.parse(JSON.toJSONString(data)));
        return Reply.json(m);
    }

    /**
     * Form POST ysz/v1/zidevice/getNewOtaVer: deviceVersion, ziId[, subVersion], type. obj
     * {versionName, downUrl, md5}: the firmware offered for that model; no obj when none is.
     */
    private Reply newOtaVersion(Request r) {
        String model = r.param("deviceVersion");
        if (model == null || model.isEmpty()) {
            return Reply.fail("deviceVersion missing");
        }
        return Reply.withObj("success", firmware.get(model) == null ? null : new LinkedHashMap<>(firmware.get(model)));
    }

    /**
     * GET api/thirdDevice/getDeviceInfo?houseId&deviceId: a camera-platform gateway or one of its
     * devices, by its serial, in the house: deviceId, name, version, wifiName, thirdDeviceModel
     * (its deviceModel's name as stored, "" when none), openFlag and electric from its status; for
     * a device behind a gateway (parentThirdDeviceId) that gateway's name, room (addressId), model
     * (apModel) and version (apVersion).
     */
    private Reply thirdDeviceInfo(Request r) {
        String id = r.param("deviceId");
        Device d = id == null || id.isEmpty() ? null : cloud.device(id);
        if (d == null || !String.valueOf(d.fields.get("houseId")).equals(r.param("houseId"))) {
            return Reply.fail("设备不存在");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", d.id);
        data.put("name", d.fields.getOrDefault("name", d.id));
        data.put("version", String.valueOf(d.fields.getOrDefault("version", "")));
        data.put("wifiName", String.valueOf(d.fields.getOrDefault("wifiName", "")));
        data.put("thirdDeviceModel", String.valueOf(d.fields.getOrDefault("thirdDeviceModel", "")));
        data.put("openFlag", String.valueOf(d.fields.containsKey("voiceFlag") ? d.fields.get("voiceFlag") : d.status.getOrDefault("openFlag", "0"))); // armed: subset/setVoice
        if (d.status.get("electric") != null) {
            data.put("electric", String.valueOf(d.status.get("electric")));
        }
        Object parentId = d.fields.get("parentThirdDeviceId");
        Device parent = parentId == null ? null : cloud.device(String.valueOf(parentId));
        if (parent != null) {
            data.put("parentDeviceName", parent.fields.getOrDefault("name", parent.id));
            data.put("parentDeviceAddressId", String.valueOf(parent.fields.getOrDefault("addressId", "")));
            data.put("apModel", String.valueOf(parent.fields.getOrDefault("thirdDeviceModel", "")));
            data.put("apVersion", String.valueOf(parent.fields.getOrDefault("version", "")));
        }
        return Reply.ok("success", data);
    }

    /**
     * JSON-body POST device/aiDevice/childLockSwitch?ziId&lock=0|1 (the hub's keys locked) and form
     * POST device/aiDevice/nightLightSwitch: ziId, open=0|1: kept as the hub's childControl and
     * lightFlag, which device/aiDevice/detail answers.
     */
    private Reply hubSwitch(Request r, String param, String field) {
        Device d = gateway(r);
        String value = r.param(param);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!"0".equals(value) && !"1".equals(value)) {
            return Reply.fail(param + " 只能是 0 或 1");
        }
        d.fields.put(field, value);
        return Reply.ok("设置成功", null);
    }

    /** Form POST device/aiDevice/delete: ziId. The hub goes, with the devices behind it. */
    private Reply deleteHub(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        for (Device o : cloud.devices()) {
            if (d.id.equals(o.fields.get("ziId"))) {
                cloud.removeDevice(o.id);
            }
        }
        cloud.removeDevice(d.id);
        return Reply.ok("删除成功", null);
    }

    /**
     * GET device/aiDevice/reset?ziId: the hub back to its factory settings: the settings that
     * device/aiDevice/detail answers (child lock, volume, voice, quiet hours, night light, 485
     * address) are cleared.
     */
    private Reply resetHub(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        for (String key : new String[]{"childControl", "voiceControl", "voiceSwitch", "noDisturb", "lightFlag", "address485"}) {
            d.fields.remove(key);
        }
        return Reply.ok("恢复出厂设置成功", null);
    }

    /** Form POST device/aiDevice/ignoreFrequentOffline: ziId. The hub no longer counts as often offline. */
    private Reply ignoreFrequentOffline(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        d.fields.put("frequentOffline", false);
        return Reply.ok("success", null);
    }

    /** JSON-body POST subset/centralair/modify485?ziId&address485: the hub's 485 bus address, 1 to 254. */
    private Reply modify485(Request r) {
        Device d = gateway(r);
        String address = r.param("address485");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (address == null || !address.trim().matches("\\d{1,3}")
                || Integer.parseInt(address.trim()) < 1 || Integer.parseInt(address.trim()) > 254) {
            return Reply.fail("485地址只能是1到254");
        }
        d.fields.put("address485", address.trim());
        return Reply.ok("修改成功", null);
    }

    // ---------------------------------------------------------------- devices waiting to join a search

    /** Devices near a gateway, waiting to join its next search: ziId, deviceType, and the report. */
    private final List<Map<String, Object>> waitingToJoin = new CopyOnWriteArrayList<>();

    /**
     * A device near the gateway waits to join its next search for that device type: the report is
     * what the gateway pushes when it finds it (yblId, yblType, tmpId, lightCount...; cmdType
     * yblLightSearch unless given, e.g. clothesHangerSearch).
     */
    public void waitToJoin(String ziId, String deviceType, Map<String, Object> report) {
        Map<String, Object> m = new LinkedHashMap<>(report);
        m.putIfAbsent("cmdType", "yblLightSearch");
        m.put("macId", ziId);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("ziId", ziId);
        w.put("deviceType", deviceType);
        w.put("report", m);
        waitingToJoin.add(w);
    }

    /**
     * The gateway searches (for the device type, or for any when null): each device waiting near
     * it is found and pushed on the socket, then yblSearchEnd, shortly after the search's reply.
     * When none waits nothing is pushed: the screens' searches time out.
     */
    void searchFound(String ziId, String deviceType) {
        List<String> found = new ArrayList<>();
        for (Map<String, Object> w : waitingToJoin) {
            if (ziId.equals(w.get("ziId")) && (deviceType == null || deviceType.equals(w.get("deviceType")))) {
                waitingToJoin.remove(w);
                found.add(JSON.toJSONString(w.get("report")));
            }
        }
        if (found.isEmpty()) {
            return;
        }
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                return;
            }
            found.forEach(cloud::push);
            cloud.push(JSON.toJSONString(Map.of("cmdType", "yblSearchEnd", "macId", ziId)));
        });
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- a hub's firmware upgrade

    /** Upgrade tasks by id: ziId, versionName (the firmware it installs), status, progress. */
    private final Map<String, Map<String, Object>> otaTasks = new ConcurrentHashMap<>();

    /** The paths of a hub's firmware upgrade (called from routeDetails). */
    private void routeOta() {
        cloud.route("device/aiDevice/canUpgrade", this::canUpgrade);
        cloud.route("device/aiDevice/upgrade", this::upgrade);
        cloud.route("device/aiDevice/queryOtaTask", this::queryOtaTask);
        cloud.route("zidevice/chageDeviceState", this::changeUpgradeState);
        cloud.route("ota/firmware", this::firmwareFile);
        cloud.onReset(otaTasks::clear);
    }

    /** The firmware the cloud offers the hub when newer than its version, else null. */
    private Map<String, Object> newerFirmware(Device hub) {
        Map<String, Object> offer = firmware.get(String.valueOf(hub.fields.get("deviceModel")));
        String version = String.valueOf(hub.fields.getOrDefault("version", ""));
        return offer != null && String.valueOf(offer.get("versionName")).compareTo(version) > 0 ? offer : null;
    }

    /** GET device/aiDevice/canUpgrade?ziId: whether the hub is online and a newer firmware is offered. */
    private Reply canUpgrade(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if ("0".equals(String.valueOf(d.status.get("online")))) {
            return Reply.fail("设备不在线");
        }
        return newerFirmware(d) == null ? Reply.fail("已是最新版本") : Reply.ok("可以升级", null);
    }

    /**
     * Form POST device/aiDevice/upgrade: ziId. Starts a remote upgrade of an online hub to the
     * newer firmware offered for its model: data {id} of the task (status 0, waiting).
     */
    private Reply upgrade(Request r) {
        Device d = gateway(r);
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if ("0".equals(String.valueOf(d.status.get("online")))) {
            return Reply.fail("设备不在线");
        }
        Map<String, Object> offer = newerFirmware(d);
        if (offer == null) {
            return Reply.fail("已是最新版本");
        }
        Map<String, Object> task = new ConcurrentHashMap<>();
        task.put("id", "ota" + (otaTasks.size() + 1));
        task.put("ziId", d.id);
        task.put("versionName", offer.get("versionName"));
        task.put("status", 0);
        task.put("progress", "0");
        otaTasks.put(String.valueOf(task.get("id")), task);
        d.fields.put("upgradeStatus", "3");
        return Reply.ok("升级任务已创建", Map.of("id", task.get("id")));
    }

    /**
     * GET device/aiDevice/queryOtaTask?taskId: data {id, status, progress, reason}. Each query moves
     * the task on: waiting (0), then transferring (1) at 50%, then done (3), when the hub runs the
     * new firmware (its version is the task's versionName). A hub gone offline fails it (4).
     */
    private Reply queryOtaTask(Request r) {
        Map<String, Object> task = otaTasks.get(String.valueOf(r.param("taskId")));
        if (task == null) {
            return Reply.fail("升级任务不存在");
        }
        Device d = cloud.device(String.valueOf(task.get("ziId")));
        int status = (Integer) task.get("status");
        if (status < 3 && (d == null || "0".equals(String.valueOf(d.status.get("online"))))) {
            task.put("status", 4);
            task.put("reason", "设备离线，升级失败");
            if (d != null) {
                d.fields.put("upgradeStatus", "5");
            }
        } else if (status == 0) {
            task.put("status", 1);
            task.put("progress", "50");
        } else if (status == 1) {
            task.put("status", 3);
            task.put("progress", "100");
            d.fields.put("version", task.get("versionName"));
            d.fields.put("upgradeStatus", "4");
        }
        Map<String, Object> data = new LinkedHashMap<>(task);
        data.remove("ziId");
        data.putIfAbsent("reason", "");
        return Reply.ok("success", data);
    }

    /** Form POST zidevice/chageDeviceState: ziId, status (3 upgrading, 4 done, 5 failed), otaType. */
    private Reply changeUpgradeState(Request r) {
        Device d = gateway(r);
        String status = r.param("status");
        if (d == null) {
            return Reply.fail("设备不存在");
        }
        if (!List.of("3", "4", "5").contains(status)) {
            return Reply.fail("status 只能是 3、4 或 5");
        }
        d.fields.put("upgradeStatus", status);
        return Reply.ok("success", null);
    }

    /**
     * GET api/ota/firmware?version: the image of a firmware the cloud offers (what an offer's
     * downUrl may point at), a byte block naming the version; 404 for a version not offered.
     */
    private Reply firmwareFile(Request r) {
        String version = r.param("version");
        for (Map<String, Object> offer : firmware.values()) {
            if (String.valueOf(offer.get("versionName")).equals(version)) {
                byte[] image = new byte[1024];
                byte[] name = ("firmware " + version).getBytes(java.nio.charset.StandardCharsets.UTF_8);
                System.arraycopy(name, 0, image, 0, name.length);
                return new Reply(200, "application/octet-stream", image);
            }
        }
        Reply fail = Reply.fail("没有这个固件 " + version);
        return new Reply(404, fail.contentType, fail.body);
    }
}
