// The account area of the cloud stand-in: the accounts (signed up with register/ after a picture
// code (code) and an SMS code (sms/sendCode) that the stand-in hands out and checks, signed in with
// login, their passwords changed by user/password/change or reset with an SMS code by
// user/password/reset), each account's profile (user/getUserInfoDetail, user/updateNickName, the
// avatar uploaded through user/upload), its app settings (userInfo/saveAppSetting: language, OTA,
// house switching) and its deletion (user/delete); the safety log (safety/selectSafetyLog,
// safety/clearSafetyLog), the system messages (sysMsg/getUserMsgs, msg/clearUnread) and the houses'
// chat records (chat/message/list, chat/message/send: a line said to the voice assistant, which
// switches the named device of the house on or off). A request without a token (tokenId missing,
// empty or "null") is refused by the paths of a signed-in user; the paths of one account find it
// by the session token the stand-in handed out at sign-in (tokenId or session). The stand-in has
// no private key for the app's RSA: an account signed up with an encrypted password takes its
// password from its first sign-in. Codes are random; a test reads them through of(cloud). Safety
// log entries, system messages and chat records from devices and the operator are put in by a
// test through of(cloud).add... (an alarm by raiseAlarm, which pushes it too); all of it is
// forgotten at reset. Voice uploads (chat/voice/upload) go to the stand-in's own upload handler. A
// WeChat account is bound to a phone (with its SMS code) and signed in by login/quickRegist.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

public final class CloudAccount {
    /** Entries of the safety log in one page of safety/selectSafetyLog. */
    static final int SAFETY_PAGE = 20;

    /** An account: its phone number (the login name), password and profile. */
    public static final class Account {
        public final String phone;
        public final String userId;
        public volatile String telAreaCode = "86";
        /** null while the account was signed up with an encrypted password and never signed in. */
        public volatile String password;
        public volatile String nickName;
        /** Address of the uploaded avatar, "" until one is uploaded. */
        public volatile String avatar = "";
        public volatile String wxId = "";
        /** What userInfo/saveAppSetting stored (language, autoOtaUpgrade, autoSwitchHouse...). */
        public final Map<String, Object> settings = Collections.synchronizedMap(new LinkedHashMap<>());

        Account(String phone, String userId) {
            this.phone = phone;
            this.userId = userId;
        }
    }

    /** 5x7 dots of the digits 0..9, a row a string, for the picture codes. */
    private static final String[][] DIGITS = {
            {"01110", "10001", "10011", "10101", "11001", "10001", "01110"},
            {"00100", "01100", "00100", "00100", "00100", "00100", "01110"},
            {"01110", "10001", "00001", "00010", "00100", "01000", "11111"},
            {"11110", "00001", "00001", "01110", "00001", "00001", "11110"},
            {"00010", "00110", "01010", "10010", "11111", "00010", "00010"},
            {"11111", "10000", "11110", "00001", "00001", "10001", "01110"},
            {"00110", "01000", "10000", "11110", "10001", "10001", "01110"},
            {"11111", "00001", "00010", "00100", "01000", "01000", "01000"},
            {"01110", "10001", "10001", "01110", "10001", "10001", "01110"},
            {"01110", "10001", "10001", "01111", "00001", "00010", "01100"}};

    private static final Map<CloudStandIn, CloudAccount> AREAS = Collections.synchronizedMap(new WeakHashMap<>());

    private final CloudStandIn cloud;
    private final SecureRandom random = new SecureRandom();
    /** Phone number -> account. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Session token -> phone number of the account signed in with it. */
    private final Map<String, String> sessions = new HashMap<>();
    /** randomStr of a picture -> the code it shows. */
    private final Map<String, String> pictureCodes = new HashMap<>();
    /** Phone number -> the SMS code last sent to it. */
    private final Map<String, String> smsCodes = new HashMap<>();
    private int nextUser;
    /** Oldest first; each entry with its "viewed" mark. */
    private final List<Map<String, Object>> safetyLog = new ArrayList<>();
    /** Oldest first; each with its "read" mark. */
    private final List<Map<String, Object>> systemMessages = new ArrayList<>();
    /** Oldest first. */
    private final List<Map<String, Object>> chatRecords = new ArrayList<>();
    private int nextId;
    private long lastChatTime;

    public CloudAccount(CloudStandIn cloud) {
        this.cloud = cloud;
        cloud.route("code", this::pictureCode);
        cloud.route("sms/sendCode", this::sendSmsCode);
        cloud.route("sms/check", this::checkSmsCode);
        cloud.route("register/checkUserName", this::checkUserName);
        cloud.route("register/isRegistered", this::isRegistered);
        cloud.route("register", this::register);
        cloud.route("login", this::login);
        cloud.route("user/password/reset", this::resetPassword);
        cloud.route("user/getUserInfoDetail", this::userInfo);
        cloud.route("user/updateNickName", this::updateNickName);
        cloud.route("user/upload", this::uploadAvatar);
        cloud.route("user/delete", this::deleteAccount);
        cloud.route("userInfo/saveAppSetting", this::saveAppSetting);
        cloud.route("chat/message/send", this::chatMessageSend);
        cloud.route("user/password/change", this::changePassword);
        cloud.route("safety/selectSafetyLog", this::selectSafetyLog);
        cloud.route("safety/clearSafetyLog", this::clearSafetyLog);
        cloud.route("sysMsg/getUserMsgs", this::getUserMsgs);
        cloud.route("msg/clearUnread", this::clearUnread);
        cloud.route("chat/message/list", this::chatMessageList);
        cloud.route("userInfo/updateUserInfoOfState", this::updateUserInfoOfState);
        cloud.route("safety/oneKeySwitch", this::oneKeySwitch);
        cloud.route("userSms/safetySmsNotifyManager", this::safetySmsNotifyManager);
        cloud.route("house/queryFamilyInfo", this::familyInfo);
        cloud.route("user/mobile/change/check", this::mobileChangeCheck);
        cloud.route("user/mobile/change/update", this::mobileChangeUpdate);
        cloud.route("login/quickRegist", this::quickRegist);
        cloud.onReset(this::forget);
        AREAS.put(cloud, this);
    }

    /** The account area of that stand-in. */
    public static CloudAccount of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    /** The account signed up with this phone number and password. */
    public synchronized void setPassword(String phone, String password) {
        accountOrNew(phone).password = password;
    }

    /** The account's password now, or null for an unknown phone number. */
    public synchronized String password(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : a.password;
    }

    /** The account of the phone number, or null. */
    public synchronized Account account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    /** The account of that userId, or null. */
    public synchronized Account accountByUserId(String userId) {
        return accounts.values().stream().filter(a -> a.userId.equals(userId)).findFirst().orElse(null);
    }

    /** A session token of the account (signed in, as login hands one out). */
    public synchronized String signIn(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            throw new IllegalArgumentException("no account " + phone);
        }
        String token = "t" + UUID.randomUUID().toString().replace("-", "");
        endSessionsOf(a.phone);
        sessions.put(token, a.phone);
        return token;
    }

    /** The code the picture of randomStr shows, or null. */
    public synchronized String pictureCode(String randomStr) {
        return pictureCodes.get(randomStr);
    }

    /** The SMS code last sent to the phone number, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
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

    /**
     * A security device the cloud holds (types 012 to 016: sensor, door, smoke, water, gas) raised
     * an alarm: an entry of the safety log at the present time, pushed on the socket as safetyWran,
     * on which the app reloads the log's new entries; the entry's id.
     */
    public String raiseAlarm(String deviceId, String content) {
        Device d = cloud.device(deviceId);
        String type = d == null ? null : String.valueOf(d.fields.get("deviceType"));
        if (type == null || !type.matches("01[2-6]")) {
            throw new IllegalArgumentException("no security device " + deviceId);
        }
        String name = String.valueOf(d.fields.getOrDefault("name", d.fields.getOrDefault("deviceName", "")));
        String id = addSafetyLog(type, name, content,
                java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        JSONObject push = new JSONObject();
        push.put("cmdType", "safetyWran");
        push.put("macId", d.fields.getOrDefault("ziId", d.id));
        push.put("deviceId", d.id);
        cloud.push(push.toJSONString());
        return id;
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
        accounts.clear();
        sessions.clear();
        pictureCodes.clear();
        smsCodes.clear();
        nextUser = 0;
        safetyLog.clear();
        systemMessages.clear();
        chatRecords.clear();
        nextId = 0;
        lastChatTime = 0;
        appVersion = null;
        checkCodes.clear();
        endedSessions.clear();
    }

    // ---------------------------------------------------------------- handlers

    /** A token, or a session the stand-in knows (sign-up saves the session alone). */
    private boolean signedIn(Request r) {
        String token = r.param("tokenId");
        return token != null && !token.isEmpty() && !"null".equals(token) || signedInAccount(r) != null;
    }

    private Account accountOrNew(String phone) {
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(phone, "u" + (++nextUser));
            accounts.put(phone, a);
        }
        return a;
    }

    /** The account the request's session token (tokenId, or session) was handed out to, or null. */
    private Account signedInAccount(Request r) {
        for (String token : new String[]{r.param("tokenId"), r.param("session"), r.header("session")}) {
            String phone = token == null ? null : sessions.get(token);
            if (phone != null && accounts.containsKey(phone)) {
                return accounts.get(phone);
            }
        }
        return null;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The code drawn large in dark dots on a light ground, as a PNG. */
    private static byte[] picture(String code) throws IOException {
        int scale = 4;
        BufferedImage image = new BufferedImage((code.length() * 6 + 1) * scale, 9 * scale, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xF0F0FA);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String[] rows = DIGITS[code.charAt(i) - '0'];
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < 5; col++) {
                    if (rows[row].charAt(col) == '1') {
                        for (int dx = 0; dx < scale; dx++) {
                            for (int dy = 0; dy < scale; dy++) {
                                image.setRGB((1 + i * 6 + col) * scale + dx, (1 + row) * scale + dy, 0x398DEE);
                            }
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** GET api/code?randomStr: a new four-digit picture code for randomStr, as a PNG image. */
    private Reply pictureCode(Request r) throws IOException {
        String randomStr = r.param("randomStr");
        if (empty(randomStr)) {
            return Reply.fail("randomStr missing");
        }
        String code = digits(4);
        synchronized (this) {
            pictureCodes.put(randomStr, code);
        }
        return new Reply(200, "image/png", picture(code));
    }

    /**
     * GET api/sms/sendCode?mobile&code&randomStr&telAreaCode: the picture code of randomStr must be
     * the one typed (each picture serves once); then a new six-digit code is sent to the phone.
     */
    private synchronized Reply sendSmsCode(Request r) {
        String mobile = r.param("mobile");
        if (empty(mobile)) {
            return Reply.fail("请输入手机号");
        }
        String shown = r.param("randomStr") == null ? null : pictureCodes.remove(r.param("randomStr"));
        if (shown == null || !shown.equalsIgnoreCase(String.valueOf(r.param("code")).trim())) {
            return Reply.fail("图片验证码错误");
        }
        smsCodes.put(mobile.trim(), digits(6));
        return Reply.ok("验证码已发送", null);
    }

    /** Form POST api/sms/check: mobile, code. The code must be the last one sent to the phone. */
    private synchronized Reply checkSmsCode(Request r) {
        String mobile = r.param("mobile");
        String sent = mobile == null ? null : smsCodes.get(mobile.trim());
        if (sent == null || !sent.equals(r.param("code"))) {
            return Reply.fail("验证码错误");
        }
        return Reply.ok("验证成功", null);
    }

    /** Form POST api/register/checkUserName: username. flag 1 while no account has the number. */
    private synchronized Reply checkUserName(Request r) {
        String name = r.param("username");
        if (empty(name)) {
            return Reply.fail("请输入手机号");
        }
        return accounts.containsKey(name.trim()) ? Reply.fail("该手机号已注册") : Reply.ok("可以注册", null);
    }

    /** Form POST api/register/isRegistered: username. data "true" or "false". */
    private synchronized Reply isRegistered(Request r) {
        String name = r.param("username");
        if (empty(name)) {
            return Reply.fail("请输入手机号");
        }
        return Reply.ok("success", String.valueOf(accounts.containsKey(name.trim())));
    }

    /**
     * JSON-body POST api/register/: {smsCode, loginName, password, telAreaCode, encryptType}. The
     * SMS code names the phone it was sent to; with encryptType 1 the name and password are RSA
     * text the stand-in can't read, so the account takes its password from its first sign-in (with
     * encryptType 0 they are plain and the name must be that phone). obj {id, loginName}.
     */
    private synchronized Reply register(Request r) {
        String code = r.param("smsCode");
        String phone = null;
        for (Map.Entry<String, String> e : smsCodes.entrySet()) {
            if (e.getValue().equals(code)) {
                phone = e.getKey();
            }
        }
        boolean plain = "0".equals(r.param("encryptType"));
        if (phone == null || (plain && !phone.equals(r.param("loginName")))) {
            return Reply.fail("验证码错误");
        }
        if (accounts.containsKey(phone)) {
            return Reply.fail("该手机号已注册");
        }
        String password = plain ? r.param("password") : null;
        if (plain && (password == null || password.length() < 6)) {
            return Reply.fail("密码不能少于6位");
        }
        smsCodes.remove(phone);
        Account a = accountOrNew(phone);
        a.password = password;
        if (!empty(r.param("telAreaCode"))) {
            a.telAreaCode = r.param("telAreaCode");
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("id", a.userId);
        obj.put("loginName", a.phone);
        return Reply.withObj("注册成功", obj);
    }

    /**
     * Form POST api/login: mobile, password (telAreaCode, appId, clientType). data {session,
     * tokenId (the same new token), userId, userName, nickName, avatar}.
     */
    private synchronized Reply login(Request r) {
        String mobile = r.param("mobile");
        String password = r.param("password");
        Account a = mobile == null ? null : accounts.get(mobile.trim());
        if (a == null) {
            return Reply.fail("账号不存在，请先注册");
        }
        if (empty(password)) {
            return Reply.fail("请输入密码");
        }
        if (a.password == null) {
            a.password = password;
        } else if (!a.password.equals(password)) {
            return Reply.fail("账号或密码错误");
        }
        return signedInReply(a, "登录成功");
    }

    /**
     * JSON-body POST api/user/password/reset: {mobile, smsCode, newPassword, telAreaCode}. The code
     * must be the last one sent to the phone; it serves once.
     */
    private synchronized Reply resetPassword(Request r) {
        String mobile = r.param("mobile");
        Account a = mobile == null ? null : accounts.get(mobile.trim());
        if (a == null) {
            return Reply.fail("账号不存在");
        }
        String sent = smsCodes.get(a.phone);
        if (sent == null || !sent.equals(r.param("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        String password = r.param("newPassword");
        if (password == null || password.length() < 6) {
            return Reply.fail("密码不能少于6位");
        }
        smsCodes.remove(a.phone);
        a.password = password;
        return Reply.ok("密码重置成功", null);
    }

    /**
     * GET api/user/getUserInfoDetail?userId: the signed-in account's profile (the app sends its
     * phone number as userId): userId, userName, nickName, avatar, wxId, photoVersion, user {id,
     * loginName, mobile} and the app settings (autoOtaUpgrade, language...).
     */
    private synchronized Reply userInfo(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        Account a = signedInAccount(r);
        if (a == null) {
            a = account(r.param("userId"));
        }
        if (a == null) {
            return Reply.fail("用户不存在");
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.userId);
        user.put("loginName", a.phone);
        user.put("mobile", a.phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", a.userId);
        data.put("userName", a.nickName == null ? a.phone : a.nickName);
        data.put("nickName", a.nickName);
        data.put("avatar", a.avatar.isEmpty() ? null : a.avatar);
        data.put("wxId", a.wxId);
        data.put("photoVersion", String.valueOf(a.settings.getOrDefault("photoVersion", "0")));
        data.put("user", user);
        data.put("autoOtaUpgrade", Boolean.parseBoolean(String.valueOf(a.settings.get("autoOtaUpgrade"))));
        data.put("autoSwitchHouse", Boolean.parseBoolean(String.valueOf(a.settings.get("autoSwitchHouse"))));
        data.put("language", a.settings.getOrDefault("language", ""));
        return Reply.ok("success", data);
    }

    /** Form POST api/user/updateNickName: nickName, 1 to 20 characters. */
    private synchronized Reply updateNickName(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        String name = r.param("nickName");
        if (empty(name)) {
            return Reply.fail("昵称不能为空");
        }
        if (name.trim().length() > 20) {
            return Reply.fail("昵称不能超过20个字");
        }
        a.nickName = name.trim();
        return Reply.ok("修改成功", null);
    }

    /**
     * Multipart POST api/user/upload?parentId&type[&avatar]: stored as any upload; with type avatar
     * the file becomes the avatar of the signed-in account (or of the phone number parentId).
     */
    private Reply uploadAvatar(Request r) {
        Reply reply = cloud.upload(r);
        if (!"avatar".equals(r.param("type"))) {
            return reply;
        }
        JSONObject answer = JSONObject.parseObject(reply.bodyText());
        synchronized (this) {
            Account a = signedInAccount(r);
            if (a == null) {
                a = account(r.param("parentId"));
            }
            if (a != null && answer.getIntValue("flag") == 1) {
                a.avatar = answer.getString("data").split(",")[0];
                int version = Integer.parseInt(String.valueOf(a.settings.getOrDefault("photoVersion", "0")));
                a.settings.put("photoVersion", String.valueOf(version + 1));
            }
        }
        return reply;
    }

    /** Form POST api/user/delete: the signed-in account is gone, with its sessions. */
    private synchronized Reply deleteAccount(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        accounts.remove(a.phone);
        sessions.values().removeIf(a.phone::equals);
        smsCodes.remove(a.phone);
        return Reply.ok("账号已注销", null);
    }

    /**
     * Form POST api/userInfo/saveAppSetting: any of language (0 system, 1 English, 2 simplified
     * Chinese, 3 traditional Chinese), autoOtaUpgrade, autoSwitchHouse; stored in the account.
     */
    private synchronized Reply saveAppSetting(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        Map<String, Object> fields = r.fields();
        fields.remove("appId");
        if (fields.isEmpty()) {
            return Reply.fail("没有要保存的设置");
        }
        a.settings.putAll(fields);
        return Reply.ok("保存成功", null);
    }

    /**
     * Form POST api/chat/message/send: houseId, content. The line goes to the house's chat; the
     * voice assistant answers (data, the answer's text, also a line of the chat): "打开"/"关闭"
     * followed by the name of a device of the house switches it (its status openFlag).
     */
    private synchronized Reply chatMessageSend(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        String houseId = r.param("houseId");
        String content = r.param("content");
        if (empty(houseId)) {
            return Reply.fail("请先选择家庭");
        }
        if (empty(content)) {
            return Reply.fail("内容不能为空");
        }
        content = content.trim();
        Account a = signedInAccount(r);
        addChatMessage(houseId, "", 2, a == null ? "" : (a.nickName == null ? a.phone : a.nickName), content);
        String answer;
        String open = content.startsWith("打开") ? "1" : content.startsWith("关闭") ? "0" : null;
        if (open == null) {
            answer = "我还不会这个，您可以说“打开”或“关闭”加设备名称";
        } else {
            String wanted = content.substring(2).trim();
            Device found = null;
            for (Device d : cloud.devices()) {
                Object name = d.fields.get("name");
                if (houseId.equals(String.valueOf(d.fields.get("houseId"))) && name != null
                        && !wanted.isEmpty() && wanted.equals(name.toString())) {
                    found = d;
                }
            }
            if (found == null) {
                answer = "没有找到" + (wanted.isEmpty() ? "要控制的设备" : "“" + wanted + "”");
            } else {
                found.status.put("openFlag", open);
                answer = ("1".equals(open) ? "已为您打开" : "已为您关闭") + found.fields.get("name");
            }
        }
        addChatMessage(houseId, "", 3, "小智", answer);
        return Reply.ok("success", answer);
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
        Account a = phone == null ? null : accounts.get(phone);
        if (a == null) {
            return Reply.fail("账号不存在");
        }
        if (a.password == null || !a.password.equals(oldPassword)) {
            return Reply.fail("原密码错误");
        }
        if (newPassword == null || newPassword.length() < 6) {
            return Reply.fail("新密码不能少于6位");
        }
        a.password = newPassword;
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
        return Reply.withObj("success", page.isEmpty() ? null : page);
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
     * and obj.safeMsg {num not viewed, execTime and deviceType of the latest alarm}, and obj.totalNum
     * (the two nums together).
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
        obj.put("totalNum", unread + notViewed);
        return Reply.withObj("success", obj);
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

    // ---------------------------------------------------------------- app version, house switches
    // The newest app version the operator published (userInfo/updateUserInfoOfState), and arming a
    // whole house (safety/oneKeySwitch) and its SMS alerts (userSms/safetySmsNotifyManager), on the
    // houses of CloudHouses.

    /** The newest app version the operator published (versionId, serviceUrl), or null. */
    private Map<String, Object> appVersion;

    /** The operator publishes a new app version: its id ("name_1.2.3") and download address. */
    public synchronized void setAppVersion(String versionId, String serviceUrl) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("versionId", versionId);
        v.put("serviceUrl", serviceUrl);
        appVersion = v;
    }

    /**
     * Form POST ysz/../userInfo/updateUserInfoOfState: userId (the phone), appId, appBrandId, kept in
     * the account's settings. obj.versionInfo {versionId, serviceUrl} is the newest published app
     * version; without one the answer has no obj.
     */
    private synchronized Reply updateUserInfoOfState(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        Account a = signedInAccount(r);
        if (a == null) {
            a = account(r.param("userId"));
        }
        if (a != null) {
            for (String key : new String[]{"appId", "appBrandId"}) {
                if (r.param(key) != null) {
                    a.settings.put(key, r.param(key));
                }
            }
        }
        if (appVersion == null) {
            return Reply.ok("success", null);
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("versionInfo", new LinkedHashMap<>(appVersion));
        return Reply.withObj("success", obj);
    }

    /** Form POST ysz/../safety/oneKeySwitch: houseId, openFlag true (arm all) or false (disarm all). */
    private Reply oneKeySwitch(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        CloudHouses.House h = CloudHouses.of(cloud).house(r.param("houseId"));
        if (h == null) {
            return Reply.fail("场所不存在");
        }
        String open = r.param("openFlag");
        if (!"true".equals(open) && !"false".equals(open)) {
            return Reply.fail("openFlag must be true or false");
        }
        h.safeSwitch = "true".equals(open) ? "1" : "0";
        return Reply.ok("true".equals(open) ? "已布防" : "已撤防", null);
    }

    /**
     * JSON-body POST api/userSms/safetySmsNotifyManager: [{id, name, safeSmsSwitch}], a house each;
     * each house's SMS alerts on (1) or off (0). Nothing changes when a house is unknown.
     */
    private Reply safetySmsNotifyManager(Request r) {
        if (!signedIn(r)) {
            return Reply.fail("请先登录");
        }
        com.alibaba.fastjson.JSONArray list;
        try {
            list = com.alibaba.fastjson.JSON.parseArray(r.body);
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null) {
            return Reply.fail("参数错误");
        }
        List<CloudHouses.House> houses = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CloudHouses.House h = CloudHouses.of(cloud).house(list.getJSONObject(i).getString("id"));
            if (h == null) {
                return Reply.fail("场所不存在");
            }
            houses.add(h);
        }
        for (int i = 0; i < houses.size(); i++) {
            houses.get(i).safeSmsSwitch = list.getJSONObject(i).getIntValue("safeSmsSwitch") == 1 ? 1 : 0;
        }
        return Reply.ok("保存成功", null);
    }

    /**
     * Form POST api/house/queryFamilyInfo (no fields but the session): data.autoSwitchHouseFlag,
     * whether the account switches houses by itself (autoSwitchHouse, as userInfo/saveAppSetting
     * stored it).
     */
    private synchronized Reply familyInfo(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("autoSwitchHouseFlag", Boolean.parseBoolean(String.valueOf(a.settings.get("autoSwitchHouse"))));
        return Reply.ok("success", data);
    }

    /** Whether the picture of randomStr shows the typed code; each picture serves once. */
    public synchronized boolean takePictureCode(String randomStr, String typed) {
        String shown = randomStr == null ? null : pictureCodes.remove(randomStr);
        return shown != null && typed != null && shown.equalsIgnoreCase(typed.trim());
    }

    // ---------------------------------------------------------------- changing the account's phone

    /** checkCode handed out by user/mobile/change/check -> the phone number it proved. */
    private final Map<String, String> checkCodes = new HashMap<>();

    /**
     * JSON-body POST user/mobile/change/check: {mobile, telAreaCode, checkType "smsCode" with
     * smsCode (the last code sent to the phone), or "password" with password}. mobile must be the
     * signed-in account's; data is a checkCode for user/mobile/change/update.
     */
    private synchronized Reply mobileChangeCheck(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        String mobile = r.param("mobile");
        if (!a.phone.equals(mobile == null ? null : mobile.trim())) {
            return Reply.fail("手机号与当前帐号不符");
        }
        if ("password".equals(r.param("checkType"))) {
            if (a.password == null || !a.password.equals(r.param("password"))) {
                return Reply.fail("密码错误");
            }
        } else {
            String sent = smsCodes.get(a.phone);
            if (sent == null || !sent.equals(r.param("smsCode"))) {
                return Reply.fail("验证码错误");
            }
            smsCodes.remove(a.phone);
        }
        String checkCode = "c" + digits(8);
        checkCodes.put(checkCode, a.phone);
        return Reply.ok("验证成功", checkCode);
    }

    /**
     * JSON-body POST user/mobile/change/update: {mobile (the new number), smsCode (sent to it),
     * telAreaCode, checkCode}. The checkCode must be the signed-in account's; the new number must
     * have no account. The account then goes under the new number (same userId, name, password,
     * settings; its sessions stay).
     */
    private synchronized Reply mobileChangeUpdate(Request r) {
        Account a = signedInAccount(r);
        if (a == null) {
            return Reply.fail("请先登录");
        }
        if (!a.phone.equals(checkCodes.get(r.param("checkCode")))) {
            return Reply.fail("身份验证已失效，请重新验证");
        }
        String mobile = r.param("mobile") == null ? "" : r.param("mobile").trim();
        String sent = smsCodes.get(mobile);
        if (sent == null || !sent.equals(r.param("smsCode"))) {
            return Reply.fail("验证码错误");
        }
        if (accounts.containsKey(mobile)) {
            return Reply.fail("该手机号已注册");
        }
        checkCodes.remove(r.param("checkCode"));
        smsCodes.remove(mobile);
        Account moved = new Account(mobile, a.userId);
        moved.telAreaCode = empty(r.param("telAreaCode")) ? a.telAreaCode : r.param("telAreaCode");
        moved.password = a.password;
        moved.nickName = a.nickName;
        moved.avatar = a.avatar;
        moved.wxId = a.wxId;
        moved.settings.putAll(a.settings);
        accounts.remove(a.phone);
        accounts.put(mobile, moved);
        sessions.replaceAll((token, phone) -> phone.equals(a.phone) ? mobile : phone);
        return Reply.ok("修改成功", null);
    }

    // ---------------------------------------------------------------- for the other areas

    /** The account signed in with the request's session token, or null (for the houses' owners). */
    public synchronized Account accountOf(Request r) {
        return signedInAccount(r);
    }

    /** Whether the typed code is the last one sent to the phone; a code that matches serves once. */
    public synchronized boolean takeSmsCode(String phone, String typed) {
        String sent = phone == null ? null : smsCodes.get(phone.trim());
        if (sent == null || typed == null || !sent.equals(typed.trim())) {
            return false;
        }
        smsCodes.remove(phone.trim());
        return true;
    }

    // ---------------------------------------------------------------- sessions that ended
    // An account signed in anew (on another phone) ends its earlier sessions: a path of the
    // signed-in user then answers flag -401 to their tokens, as to a session that expired.

    /** Tokens of sessions that a later sign-in of their account ended. */
    private final java.util.Set<String> endedSessions = new java.util.HashSet<>();

    private void endSessionsOf(String phone) {
        sessions.entrySet().removeIf(e -> {
            if (e.getValue().equals(phone)) {
                endedSessions.add(e.getKey());
                return true;
            }
            return false;
        });
    }

    /** Whether the request's token (tokenId or session) belongs to a session that ended. */
    public synchronized boolean sessionEnded(Request r) {
        for (String token : new String[]{r.param("tokenId"), r.param("session"), r.header("session")}) {
            if (token != null && endedSessions.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /** The account signed in anew: data {session, tokenId (the same new token), userId, userName, nickName, avatar}. */
    private Reply signedInReply(Account a, String msg) {
        String token = signIn(a.phone);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("session", token);
        data.put("tokenId", token);
        data.put("userId", a.userId);
        data.put("userName", a.phone);
        data.put("nickName", a.nickName);
        data.put("avatar", a.avatar.isEmpty() ? null : a.avatar);
        return Reply.ok(msg, data);
    }

    /** The answer to a request of an ended session: flag -401. */
    public static Reply sessionEndedReply() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", -401);
        m.put("code", -401);
        m.put("msg", "用户在其他手机登陆");
        return Reply.json(m);
    }

    // ---------------------------------------------------------------- binding a WeChat account to a phone

    /**
     * Form POST api/login/quickRegist: username (the phone), checkCode (the last SMS code sent to
     * it), telAreaCode, nickName, headUrl, wxId. The WeChat account is bound to the phone's account
     * (one is signed up when the phone has none, its password taken from its first sign-in) and
     * signed in: data as login's.
     */
    private synchronized Reply quickRegist(Request r) {
        String phone = r.param("username") == null ? "" : r.param("username").trim();
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(r.param("checkCode"))) {
            return Reply.fail("验证码错误");
        }
        if (empty(r.param("wxId"))) {
            return Reply.fail("微信授权已失效");
        }
        smsCodes.remove(phone);
        Account a = accountOrNew(phone);
        a.wxId = r.param("wxId");
        if (a.nickName == null && !empty(r.param("nickName"))) {
            a.nickName = r.param("nickName");
        }
        if (a.avatar.isEmpty() && !empty(r.param("headUrl"))) {
            a.avatar = r.param("headUrl");
        }
        if (!empty(r.param("telAreaCode"))) {
            a.telAreaCode = r.param("telAreaCode");
        }
        return signedInReply(a, "绑定成功");
    }
}
