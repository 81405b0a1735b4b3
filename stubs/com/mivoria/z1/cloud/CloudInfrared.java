// Stand-in for the infrared area of the app's cloud: the catalogue of remote brands per device type
// (an air conditioner brand with the code groups a first-generation hub steps through when the user
// matches its remote by hand), the key-learning sessions of hubs (a learning request puts the hub
// in learning for one key of one sub-device; what the hub then reports is pushed to the app over
// the socket, as NettyMsgHandlerAdapter parses it: cmdType studyReady, studySuccess or
// studyFailed), the keys each sub-device has learned, and the on/off codes that a power socket
// learns from a remote, with the study records that the socket's learning screens save, confirm and
// delete. The code sets (rounds) of each brand that the second-generation hubs step through when
// the user matches a remote (each with its test code and, for TVs and set-top boxes, the codes of
// the keys tried), the codes the hubs were asked to send, the code sets downloaded into them, the
// first-generation hub listening for an air conditioner remote (what it hears is pushed as
// authAgree) and the remotes added behind such a hub. The brand catalogue and its code sets are the
// cloud's own data; sessions, keys, codes, records, sends and downloads are what requests and tests
// stored, and are forgotten at each reset of the stand-in. A hub's remotes of one type answer
// together for the keys they learned (yky/selectConnDevicePushkey).
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CloudInfrared {

    /** A hub learning one key for one of its sub-devices, as subset/infrared/keyStudy asked. */
    public static final class Session {
        public final String ziId;
        public final String deviceId;
        public final String deviceType;
        public final String key;

        Session(String ziId, String deviceId, String deviceType, String key) {
            this.ziId = ziId;
            this.deviceId = deviceId;
            this.deviceType = deviceType;
            this.key = key;
        }
    }

    /** A socket's study record, as plug/savePlugStudyInfo saved it. */
    public static final class PlugStudy {
        public final String id;
        public final String studyType;
        public final String onInfrared;
        public final String offInfrared;
        /** "0" until the user confirms the learned codes work (plug/updateStudyFlag). */
        public volatile String studyFlag = "0";

        PlugStudy(String id, String studyType, String onInfrared, String offInfrared) {
            this.id = id;
            this.studyType = studyType;
            this.onInfrared = onInfrared;
            this.offInfrared = offInfrared;
        }
    }

    /**
     * Brands per device type: 001 air conditioner, 003 fan, 004 TV, 005 sweeper, 006 set-top box,
     * 017 background music, 028 projector, 029 air cleaner, 057 air conditioner companion.
     */
    private static final String[][] BRANDS = {
            {"001", "格力", "美的", "海尔", "奥克斯", "志高", "大金"},
            {"003", "美的", "格力", "艾美特", "先锋", "长虹", "海尔"},
            {"004", "海信", "TCL", "创维", "长虹", "康佳", "夏普"},
            {"005", "科沃斯", "石头", "美的", "海尔"},
            {"006", "华为", "中兴", "创维", "九联"},
            {"017", "奥斯迪"},
            {"028", "极米", "坚果", "爱普生", "明基"},
            {"029", "飞利浦", "美的", "亚都"},
            {"057", "格力", "美的", "海尔"},
    };

    /** The one code set of the background music brand, which the app downloads by this rid. */
    private static final String MUSIC_RID = "aosidi_rid";

    /**
     * The code groups a first-generation hub holds for each air conditioner brand of BRANDS (in
     * its order), which the hand matching steps through: decimal group numbers, comma-separated.
     */
    private static final String[] AIR_CODE_GROUPS = {
            "1,2,3,4,5,6", "21,22,23,24", "41,42,43", "61,62,63,64,65", "81,82", "101,102,103",
    };

    /**
     * How many code sets each brand of BRANDS has (in its order), by device type. A code set's rid
     * is the type, the brand's place and its own place (e.g. "0040102"); its test code is the
     * power key.
     */
    private static final int[][] ROUND_COUNTS = {
            {5, 4, 3, 3, 2, 2},
            {3, 2, 2, 2, 1, 1},
            {4, 3, 3, 2, 2, 2},
            {2, 2, 1, 1},
            {3, 2, 2, 1},
            {0},
            {2, 2, 1, 1},
            {2, 1, 1},
            {3, 2, 2},
    };

    /** The keys a user tries on a TV ("004") or set-top box ("006") code set; others try power. */
    private static final String[] TRY_KEYS = {"power", "vol+", "ch+", "back", "ok"};

    private static final Map<CloudStandIn, CloudInfrared> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    /** Learning sessions by hub id: a hub learns one key at a time. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Keys learned, by sub-device id. */
    private final Map<String, Set<String>> learned = new ConcurrentHashMap<>();
    /** The on and off codes each socket has picked up from a remote, by the socket's id. */
    private final Map<String, String[]> heard = new ConcurrentHashMap<>();
    private final Map<String, PlugStudy> studies = new ConcurrentHashMap<>();
    /** The codes each hub was asked to send (infrared/cmd/sendRound and the like), in order, by hub id. */
    private final Map<String, List<String>> sent = new ConcurrentHashMap<>();
    /** The code set downloaded into each hub, by hub id and then device type. */
    private final Map<String, Map<String, String>> downloads = new ConcurrentHashMap<>();
    /** Hubs listening for an air conditioner remote (infrared/cmd/sendAuthAgree). */
    private final Set<String> listening = ConcurrentHashMap.newKeySet();
    private final AtomicInteger ids = new AtomicInteger();

    public CloudInfrared(CloudStandIn cloud) {
        this.cloud = cloud;
        AREAS.put(cloud, this);
        cloud.route("infrared/yky/brand/list", this::brandList);
        cloud.route("subset/infrared/keyStudy", this::keyStudy);
        cloud.route("plug/savePlugStudyInfo", this::savePlugStudyInfo);
        cloud.route("plug/updateStudyFlag", this::updateStudyFlag);
        cloud.route("plug/delStudyFail", this::delStudyFail);
        cloud.route("infrared/yky/round/list", this::roundList);
        cloud.route("infrared/yky/selectConfrimKeyByRid", this::keysOfRound);
        cloud.route("infrared/cmd/sendRound", this::sendRound);
        cloud.route("infrared/cmd/sendSearchInfo", this::sendRound);
        cloud.route("infrared/cmd/controlDevice", this::sendRound);
        cloud.route("infrared/yky/download", this::download);
        cloud.route("infrared/cmd/sendAuthAgree", this::sendAuthAgree);
        cloud.route("zidevice/addZiConnDevice", this::addZiConnDevice);
        cloud.route("yky/selectConnDevicePushkey", this::learnedOfHub);
        cloud.onReset(() -> {
            sessions.clear();
            learned.clear();
            heard.clear();
            studies.clear();
            sent.clear();
            downloads.clear();
            listening.clear();
        });
    }

    public static CloudInfrared of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- what tests drive and read

    /** The hub's learning session, or null when it is not learning. */
    public Session session(String ziId) {
        return sessions.get(ziId);
    }

    /** The keys a sub-device has learned, in the order learned. */
    public Set<String> learnedKeys(String deviceId) {
        Set<String> keys = learned.get(deviceId);
        return keys == null ? Collections.emptySet() : new LinkedHashSet<>(keys);
    }

    /**
     * The hub in learning caught the remote's signal and is saving it: pushes studyReady. Returns
     * how many app links the push reached.
     */
    public int hubCaughtSignal(String ziId) {
        Session s = sessionOf(ziId);
        return cloud.push(message("studyReady", s, null));
    }

    /** The hub learned the key: keeps it for the sub-device, ends the session, pushes studySuccess. */
    public int hubLearned(String ziId) {
        Session s = sessionOf(ziId);
        sessions.remove(ziId);
        learned.computeIfAbsent(s.deviceId, k -> Collections.synchronizedSet(new LinkedHashSet<>())).add(s.key);
        return cloud.push(message("studySuccess", s, Collections.singletonList(s.key)));
    }

    /** The hub got no usable signal: ends the session and pushes studyFailed. */
    public int hubFailed(String ziId) {
        Session s = sessionOf(ziId);
        sessions.remove(ziId);
        return cloud.push(message("studyFailed", s, null));
    }

    /** The socket picked up a remote's on and off codes while the user pressed its keys. */
    public void plugHeard(String plugId, String onInfrared, String offInfrared) {
        heard.put(plugId, new String[]{onInfrared, offInfrared});
    }

    /** The socket's study record, or null. */
    public PlugStudy plugStudy(String plugId) {
        return studies.get(plugId);
    }

    /** The codes the hub was asked to send, in order. */
    public List<String> sentCodes(String ziId) {
        List<String> codes = sent.get(ziId);
        return codes == null ? Collections.emptyList() : new ArrayList<>(codes);
    }

    /** The rid of the code set downloaded into the hub for the device type, or null. */
    public String downloaded(String ziId, String deviceType) {
        Map<String, String> byType = downloads.get(ziId);
        return byType == null ? null : byType.get(deviceType);
    }

    /** The code sets of a brand as round/list gives them: rid, brandId, zip, keyInfrared. */
    public List<Map<String, Object>> rounds(String brandId) {
        List<Map<String, Object>> out = new ArrayList<>();
        int[] place = brandPlace(brandId);
        if (place == null) {
            return out;
        }
        for (int n = 1; n <= ROUND_COUNTS[place[0]][place[1] - 1]; n++) {
            String rid = String.format("%s%02d%02d", BRANDS[place[0]][0], place[1], n);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rid", rid);
            m.put("brandId", brandId);
            m.put("zip", 1);
            m.put("keyInfrared", keyCode(rid, "power"));
            out.add(m);
        }
        return out;
    }

    /**
     * The first-generation hub listening for an air conditioner remote heard its signal: pushes
     * authAgree with the signal as hex (authInfrared), as NettyMsgHandlerAdapter reads it. Returns
     * how many app links the push reached.
     */
    public int hubHeardAirRemote(String ziId, String authInfrared) {
        if (!listening.remove(ziId)) {
            throw new IllegalStateException("hub " + ziId + " is not listening: the app sent no sendAuthAgree for it");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cmdType", "authAgree");
        m.put("macId", ziId);
        m.put("authInfrared", authInfrared);
        return cloud.push(JSON.toJSONString(m));
    }

    // ---------------------------------------------------------------- routes

    /**
     * GET infrared/yky/round/list?ziId&deviceType&brandId: {flag, obj:{roundList:[{rid, brandId,
     * zip, keyInfrared}]}}, the brand's code sets, for a hub the cloud knows.
     */
    private Reply roundList(Request r) {
        if (hub(r.param("ziId")) == null) {
            return Reply.fail("设备不存在");
        }
        String brandId = r.param("brandId");
        int[] place = brandPlace(brandId);
        if (place == null || !BRANDS[place[0]][0].equals(r.param("deviceType"))) {
            return Reply.fail("暂无该品牌的码库");
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("roundList", rounds(brandId));
        return Reply.withObj("success", obj);
    }

    /**
     * GET infrared/yky/selectConfrimKeyByRid?deviceType&brandId&rid: {flag, obj:[{keyId, zip,
     * keyInfrared}]}, the keys to try of that code set.
     */
    private Reply keysOfRound(Request r) {
        String rid = r.param("rid");
        Map<String, Object> round = null;
        for (Map<String, Object> m : rounds(r.param("brandId"))) {
            if (m.get("rid").equals(rid)) {
                round = m;
            }
        }
        if (round == null) {
            return Reply.fail("码库不存在");
        }
        String type = r.param("deviceType");
        List<Map<String, Object>> keys = new ArrayList<>();
        for (String key : "004".equals(type) || "006".equals(type) ? TRY_KEYS : new String[]{"power"}) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("keyId", key);
            m.put("zip", round.get("zip"));
            m.put("keyInfrared", keyCode(rid, key));
            keys.add(m);
        }
        return Reply.withObj("success", keys);
    }

    /**
     * Form POST ysz/v1/yky/selectConnDevicePushkey: ziId (the hub), deviceType. {flag,
     * obj:[{pushKey}]}, the keys learned by the hub's remotes of that type.
     */
    private Reply learnedOfHub(Request r) {
        String ziId = r.param("ziId");
        if (hub(ziId) == null) {
            return Reply.fail("设备不存在");
        }
        String type = r.param("deviceType");
        Set<String> keys = new LinkedHashSet<>();
        for (Device d : cloud.devices()) {
            if (ziId.equals(d.fields.get("ziId")) && !ziId.equals(d.id) && String.valueOf(type).equals(d.fields.get("deviceType"))) {
                keys.addAll(learnedKeys(d.id));
            }
        }
        List<Map<String, Object>> obj = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("pushKey", key);
            obj.add(m);
        }
        return Reply.withObj("success", obj);
    }

    /**
     * Form POST infrared/cmd/sendRound, and sendSearchInfo and controlDevice (a code group searched
     * for and a key tried while an air conditioner is added): macId (the hub), code. The hub sends
     * the code.
     */
    private Reply sendRound(Request r) {
        String ziId = r.param("macId");
        if (hub(ziId) == null) {
            return Reply.fail("设备不存在");
        }
        String code = r.param("code");
        if (empty(code)) {
            return Reply.fail("指令不能为空");
        }
        sent.computeIfAbsent(ziId, k -> new CopyOnWriteArrayList<>()).add(code);
        return Reply.ok("发送成功", null);
    }

    /**
     * Form POST infrared/yky/download: macId (the hub), deviceType, rid. The hub takes the code
     * set of the catalogue for that type.
     */
    private Reply download(Request r) {
        String ziId = r.param("macId");
        if (hub(ziId) == null) {
            return Reply.fail("设备不存在");
        }
        String type = r.param("deviceType");
        String rid = r.param("rid");
        if (!inCatalogue(type, rid) && !("017".equals(type) && MUSIC_RID.equals(rid))) {
            return Reply.fail("码库不存在");
        }
        downloads.computeIfAbsent(ziId, k -> new ConcurrentHashMap<>()).put(type, rid);
        return Reply.ok("下载成功", null);
    }

    /** Form POST infrared/cmd/sendAuthAgree: macId. The hub listens for an air conditioner remote. */
    private Reply sendAuthAgree(Request r) {
        String ziId = r.param("macId");
        if (hub(ziId) == null) {
            return Reply.fail("设备不存在");
        }
        listening.add(ziId);
        return Reply.ok("请将遥控器对准网关", null);
    }

    /**
     * Form POST zidevice/addZiConnDevice: ziId (the hub), deviceType, deviceBrand, rid. Adds the
     * remote behind the hub, in its house, named after its brand; {flag, obj:{id, deviceBrand}}.
     */
    private Reply addZiConnDevice(Request r) {
        Device hub = hub(r.param("ziId"));
        if (hub == null) {
            return Reply.fail("网关不存在");
        }
        String type = r.param("deviceType");
        String rid = r.param("rid");
        if (empty(type) || empty(rid)) {
            return Reply.fail("设备信息不完整");
        }
        String brand = r.param("deviceBrand");
        Device d = cloud.deviceOrNew("ir" + ids.incrementAndGet());
        d.fields.put("ziId", hub.id);
        if (hub.fields.get("houseId") != null) {
            d.fields.put("houseId", hub.fields.get("houseId"));
        }
        d.fields.put("deviceType", type);
        d.fields.put("deviceModel", "0");
        d.fields.put("rid", rid);
        d.fields.put("deviceBrand", empty(brand) ? "" : brand);
        d.fields.put("name", empty(brand) ? "空调" : brand);
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("id", d.id);
        obj.put("deviceBrand", d.fields.get("deviceBrand"));
        return Reply.withObj("添加成功", obj);
    }

    /**
     * GET infrared/yky/brand/list?deviceType&ziId: {flag, obj:{brandList:[{brandId, brandName}]}};
     * air conditioner brands ("001") also carry codeGroups, the groups matched by hand.
     */
    private Reply brandList(Request r) {
        String type = r.param("deviceType");
        if (empty(type)) {
            return Reply.fail("设备类型不能为空");
        }
        for (String[] row : BRANDS) {
            if (row[0].equals(type)) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = 1; i < row.length; i++) {
                    Map<String, Object> brand = new LinkedHashMap<>();
                    brand.put("brandId", type + "-" + i);
                    brand.put("brandName", row[i]);
                    if ("001".equals(type)) {
                        brand.put("codeGroups", AIR_CODE_GROUPS[i - 1]);
                    }
                    list.add(brand);
                }
                Map<String, Object> obj = new LinkedHashMap<>();
                obj.put("brandList", list);
                return Reply.withObj("success", obj);
            }
        }
        return Reply.fail("暂无该类设备的品牌");
    }

    /**
     * Form POST subset/infrared/keyStudy: macId (the hub), deviceId (the sub-device, which the
     * cloud must know), pushKey (the key), deviceType. Puts the hub in learning for that key; the
     * result comes later over the socket.
     */
    private Reply keyStudy(Request r) {
        String ziId = r.param("macId");
        String deviceId = r.param("deviceId");
        String key = r.param("pushKey");
        if (empty(ziId) || empty(deviceId)) {
            return Reply.fail("设备信息不完整");
        }
        if (empty(key)) {
            return Reply.fail("请选择要学习的按键");
        }
        if (cloud.device(deviceId) == null) {
            return Reply.fail("设备不存在");
        }
        sessions.put(ziId, new Session(ziId, deviceId, r.param("deviceType"), key));
        return Reply.ok("设备进入学习状态", null);
    }

    /**
     * Form POST plug/savePlugStudyInfo: id (the socket), studyType. Saves what the socket picked up
     * from the remote; {flag, obj:{onInfrared, offInfrared}}.
     */
    private Reply savePlugStudyInfo(Request r) {
        String id = r.param("id");
        if (empty(id)) {
            return Reply.fail("设备信息不完整");
        }
        String[] codes = heard.get(id);
        if (codes == null) {
            return Reply.fail("未接收到遥控器信号，请重新学习");
        }
        PlugStudy study = new PlugStudy(id, r.param("studyType"), codes[0], codes[1]);
        studies.put(id, study);
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("onInfrared", study.onInfrared);
        obj.put("offInfrared", study.offInfrared);
        return Reply.withObj("学习成功", obj);
    }

    /** Form POST plug/updateStudyFlag: id, studyFlag ("1" once the user confirmed the codes work). */
    private Reply updateStudyFlag(Request r) {
        PlugStudy study = studyOf(r);
        if (study == null) {
            return Reply.fail("学习记录不存在");
        }
        String flag = r.param("studyFlag");
        if (empty(flag)) {
            return Reply.fail("学习状态不能为空");
        }
        study.studyFlag = flag;
        return Reply.ok("保存成功", null);
    }

    /** Form POST plug/delStudyFail: id. Deletes the record and what the socket heard, to learn anew. */
    private Reply delStudyFail(Request r) {
        PlugStudy study = studyOf(r);
        if (study == null) {
            return Reply.fail("学习记录不存在");
        }
        studies.remove(study.id);
        heard.remove(study.id);
        return Reply.ok("删除成功", null);
    }

    // ---------------------------------------------------------------- helpers

    /** The hub the cloud knows by that id, or null. */
    private Device hub(String ziId) {
        return empty(ziId) ? null : cloud.device(ziId);
    }

    /** {row of BRANDS, 1-based place of the brand in it} for a brandId such as "004-2", or null. */
    private static int[] brandPlace(String brandId) {
        if (brandId == null) {
            return null;
        }
        for (int row = 0; row < BRANDS.length; row++) {
            for (int i = 1; i < BRANDS[row].length; i++) {
                if (brandId.equals(BRANDS[row][0] + "-" + i)) {
                    return new int[]{row, i};
                }
            }
        }
        return null;
    }

    /** Whether a brand of that device type has the code set rid. */
    private boolean inCatalogue(String deviceType, String rid) {
        for (String[] row : BRANDS) {
            if (row[0].equals(deviceType)) {
                for (int i = 1; i < row.length; i++) {
                    for (Map<String, Object> m : rounds(deviceType + "-" + i)) {
                        if (m.get("rid").equals(rid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** The code of one key of a code set, as hex text: the rid's digits and the key's number. */
    private static String keyCode(String rid, String key) {
        int k = Arrays.asList(TRY_KEYS).indexOf(key) + 1;
        return String.format("%08X%02X", Long.parseLong(rid), k);
    }

    private Session sessionOf(String ziId) {
        Session s = sessions.get(ziId);
        if (s == null) {
            throw new IllegalStateException("hub " + ziId + " is not learning: the app sent no keyStudy for it");
        }
        return s;
    }

    private PlugStudy studyOf(Request r) {
        String id = r.param("id");
        return id == null ? null : studies.get(id);
    }

    /** A push in the shape NettyMsgHandlerAdapter reads: cmdType, macId, deviceType, cmds. */
    private static String message(String cmdType, Session s, List<String> cmds) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cmdType", cmdType);
        m.put("macId", s.ziId);
        m.put("deviceType", s.deviceType);
        m.put("deviceIds", s.deviceId);
        if (cmds != null) {
            m.put("cmds", cmds);
        }
        return JSON.toJSONString(m);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
