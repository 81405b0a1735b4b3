// The account area of the cloud stand-in: the account's password (changed by
// user/password/change), its safety log (safety/selectSafetyLog, safety/clearSafetyLog), its
// system messages (sysMsg/getUserMsgs, msg/clearUnread) and its houses' chat records
// (chat/message/list). There is one user; a request without a token (tokenId missing, empty or
// "null") is refused. Safety log entries, system messages and chat records come from devices and
// the operator, not from the app, so a test puts them in through of(cloud).add...; all of it is
// forgotten at reset. Voice uploads (chat/voice/upload) go to the stand-in's own upload handler.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class CloudAccount {
    /** Entries of the safety log in one page of safety/selectSafetyLog. */
    static final int SAFETY_PAGE = 20;

    private static final Map<CloudStandIn, CloudAccount> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<String, String> passwords = new HashMap<>();
    /** Oldest first; each entry with its "viewed" mark. */
    private final List<Map<String, Object>> safetyLog = new ArrayList<>();
    /** Oldest first; each with its "read" mark. */
    private final List<Map<String, Object>> systemMessages = new ArrayList<>();
    /** Oldest first. */
    private final List<Map<String, Object>> chatRecords = new ArrayList<>();
    private int nextId;
    private long lastChatTime;

    public CloudAccount(CloudStandIn cloud) {
        cloud.route("user/password/change", this::changePassword);
        cloud.route("safety/selectSafetyLog", this::selectSafetyLog);
        cloud.route("safety/clearSafetyLog", this::clearSafetyLog);
        cloud.route("sysMsg/getUserMsgs", this::getUserMsgs);
        cloud.route("msg/clearUnread", this::clearUnread);
        cloud.route("chat/message/list", this::chatMessageList);
        cloud.onReset(this::forget);
        AREAS.put(cloud, this);
    }

    /** The account area of that stand-in. */
    public static CloudAccount of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    /** The account signed up with this phone number and password. */
    public synchronized void setPassword(String phone, String password) {
        passwords.put(phone, password);
    }

    /** The account's password now, or null for an unknown phone number. */
    public synchronized String password(String phone) {
        return passwords.get(phone);
    }

    /** A device raised an alarm: one new, unviewed entry of the safety log; its id. */
    public synchronized String addSafetyLog(String deviceType, String deviceName, String content, String createDate) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("id", "s" + (++nextId));
        e.put("deviceType", deviceType);
        e.put("deviceName", deviceName);
        e.put("content", content);
        e.put("createDate", createDate);
        e.put("viewed", false);
        safetyLog.add(e);
        return (String) e.get("id");
    }

    /** The operator sent the user a system message, unread. */
    public synchronized void addSystemMessage(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgInfo", text);
        m.put("read", false);
        systemMessages.add(m);
    }

    /** A line said in a house's chat: senderType 2 by the user, 3 by the device ziId. */
    public synchronized void addChatMessage(String houseId, String ziId, int senderType, String name, String content) {
        lastChatTime = Math.max(lastChatTime + 1000, System.currentTimeMillis());
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "c" + (++nextId));
        r.put("houseId", houseId);
        r.put("ziId", ziId);
        r.put("senderType", senderType);
        r.put("name", name);
        r.put("content", content);
        r.put("messageType", 0);
        r.put("createDate", lastChatTime);
        chatRecords.add(r);
    }

    private synchronized void forget() {
        passwords.clear();
        safetyLog.clear();
        systemMessages.clear();
        chatRecords.clear();
        nextId = 0;
        lastChatTime = 0;
    }

    // ---------------------------------------------------------------- handlers

    private static boolean signedIn(Request r) {
        String token = r.param("tokenId");
        return token != null && !token.isEmpty() && !"null".equals(token);
    }

    /** JSON-body POST api/user/password/change: {mobile, oldPassword, newPassword}. */
    private synchronized Reply changePassword(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        JSONObject body = r.json();
        String phone = body == null ? null : body.getString("mobile");
        String oldPassword = body == null ? null : body.getString("oldPassword");
        String newPassword = body == null ? null : body.getString("newPassword");
        if (phone == null || !passwords.containsKey(phone)) {
            return Reply.fail("账号不存在");
        }
        if (!passwords.get(phone).equals(oldPassword)) {
            return Reply.fail("原密码错误");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return Reply.fail("新密码不能少于6位");
        }
        passwords.put(phone, newPassword);
        return Reply.ok("修改成功", null);
    }

    /**
     * Form POST ysz/../safety/selectSafetyLog: startNo (offset), viewFlag 1 for the whole log or
     * 0 for the entries not viewed yet; up to 20 entries newest first in "obj" (left out when
     * there are none). The entries sent are viewed from then on.
     */
    private synchronized Reply selectSafetyLog(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        int startNo;
        try {
            startNo = Integer.parseInt(r.param("startNo"));
        } catch (RuntimeException e) {
            return Reply.fail("startNo missing");
        }
        String viewFlag = r.param("viewFlag");
        if (startNo < 0 || !("0".equals(viewFlag) || "1".equals(viewFlag))) {
            return Reply.fail("bad startNo or viewFlag");
        }
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (int i = safetyLog.size() - 1; i >= 0; i--) {
            Map<String, Object> e = safetyLog.get(i);
            if ("1".equals(viewFlag) || !(Boolean) e.get("viewed")) {
                chosen.add(e);
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        for (int i = startNo; i < chosen.size() && page.size() < SAFETY_PAGE; i++) {
            Map<String, Object> e = chosen.get(i);
            e.put("viewed", true);
            Map<String, Object> out = new LinkedHashMap<>(e);
            out.remove("viewed");
            page.add(out);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        if (!page.isEmpty()) {
            m.put("obj", page);
        }
        return Reply.json(m);
    }

    /** Form POST ysz/../safety/clearSafetyLog: empties the safety log. */
    private synchronized Reply clearSafetyLog(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        safetyLog.clear();
        return Reply.ok("success", null);
    }

    /**
     * Form POST ysz/../sysMsg/getUserMsgs[houseId]: obj.sysMsg {num unread, msgInfo of the latest}
     * and obj.safeMsg {num not viewed, execTime and deviceType of the latest alarm}.
     */
    private synchronized Reply getUserMsgs(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        int unread = 0;
        for (Map<String, Object> m : systemMessages) {
            if (!(Boolean) m.get("read")) {
                unread++;
            }
        }
        Map<String, Object> sysMsg = new LinkedHashMap<>();
        sysMsg.put("num", unread);
        sysMsg.put("msgInfo", systemMessages.isEmpty() ? "" : systemMessages.get(systemMessages.size() - 1).get("msgInfo"));
        int notViewed = 0;
        for (Map<String, Object> e : safetyLog) {
            if (!(Boolean) e.get("viewed")) {
                notViewed++;
            }
        }
        Map<String, Object> latest = safetyLog.isEmpty() ? null : safetyLog.get(safetyLog.size() - 1);
        Map<String, Object> safeMsg = new LinkedHashMap<>();
        safeMsg.put("num", notViewed);
        safeMsg.put("execTime", latest == null ? "" : latest.get("createDate"));
        safeMsg.put("deviceType", latest == null ? null : latest.get("deviceType"));
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("sysMsg", sysMsg);
        obj.put("safeMsg", safeMsg);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "success");
        m.put("obj", obj);
        return Reply.json(m);
    }

    /** Form POST api/msg/clearUnread: every system message read, every alarm viewed. */
    private synchronized Reply clearUnread(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        systemMessages.forEach(m -> m.put("read", true));
        safetyLog.forEach(e -> e.put("viewed", true));
        return Reply.ok("success", null);
    }

    /**
     * GET api/chat/message/list?houseId&ziId&scopeType&page&limit: the house's records (one
     * device's with scopeType 2), newest first, page counted from 1; data {records, total, pages}.
     */
    private synchronized Reply chatMessageList(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        String houseId = r.param("houseId");
        int page;
        int limit;
        try {
            page = Integer.parseInt(r.param("page"));
            limit = Integer.parseInt(r.param("limit"));
        } catch (RuntimeException e) {
            return Reply.fail("page or limit missing");
        }
        if (houseId == null || houseId.isEmpty() || page < 1 || limit < 1) {
            return Reply.fail("bad houseId, page or limit");
        }
        boolean oneDevice = "2".equals(r.param("scopeType"));
        List<Map<String, Object>> chosen = new ArrayList<>();
        for (int i = chatRecords.size() - 1; i >= 0; i--) {
            Map<String, Object> c = chatRecords.get(i);
            if (houseId.equals(c.get("houseId")) && (!oneDevice || String.valueOf(c.get("ziId")).equals(r.param("ziId")))) {
                chosen.add(c);
            }
        }
        int from = Math.min((page - 1) * limit, chosen.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", new ArrayList<>(chosen.subList(from, Math.min(from + limit, chosen.size()))));
        data.put("total", chosen.size());
        data.put("pages", Math.max(1, (chosen.size() + limit - 1) / limit));
        return Reply.ok("success", data);
    }
}
