// The cloud stand-in's feedback, payment and article paths (part of CloudStandIn, which stands in
// for the app's cloud): problem types and saved feedback reports with their photos, the devices a
// report can name, the devices of a house that can be upgraded and the orders to pay for them,
// and the articles of the find page. Types, articles and upgradable devices exist only once a
// test stores them (through of(cloud) or as devices with fields); feedback and orders are what the
// app's requests stored. No payment is ever made here: an order only holds what the app would hand
// to WeChat, and stays unpaid.
package com.mivoria.z1.cloud;

import com.mivoria.z1.cloud.CloudStandIn.Device;
import com.mivoria.z1.cloud.CloudStandIn.Reply;
import com.mivoria.z1.cloud.CloudStandIn.Request;
import com.mivoria.z1.cloud.CloudStandIn.StoredFile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudFeedback {

    /** A saved feedback report: its form fields and the uploaded photos its attachments name. */
    public static final class Feedback {
        public final Map<String, Object> fields;
        public final List<StoredFile> photos;

        Feedback(Map<String, Object> fields, List<StoredFile> photos) {
            this.fields = fields;
            this.photos = photos;
        }
    }

    /** An upgrade order as pay/appPay made it: the devices, the amount and the prepay id. */
    public static final class Order {
        public final String prepayId;
        public final List<String> macs;
        public final String totalAmount;
        /** Always false: the stand-in takes no payment. */
        public final boolean paid = false;

        Order(String prepayId, List<String> macs, String totalAmount) {
            this.prepayId = prepayId;
            this.macs = macs;
            this.totalAmount = totalAmount;
        }
    }

    private static final Map<CloudStandIn, CloudFeedback> AREAS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Pattern FILE_ID = Pattern.compile("[?&]id=(\\d+)");

    private final CloudStandIn cloud;
    private final List<Map<String, Object>> types = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> slides = new CopyOnWriteArrayList<>();
    private final List<Map<String, Object>> articles = new CopyOnWriteArrayList<>();
    private final List<Feedback> feedbacks = new CopyOnWriteArrayList<>();
    private final List<Order> orders = new CopyOnWriteArrayList<>();
    private final AtomicInteger orderIds = new AtomicInteger();

    public CloudFeedback(CloudStandIn cloud) {
        this.cloud = cloud;
        AREAS.put(cloud, this);
        cloud.route("feedback/types", r -> Reply.ok("success", new ArrayList<>(types)));
        cloud.route("feedback/save", this::feedbackSave);
        // feedback/upload: a multipart upload, stored by the stand-in's upload handler.
        cloud.route("device/aiDevice/list", this::aiDeviceList);
        cloud.route("pay/needUpgradeToOnlineDevices", this::needUpgrade);
        cloud.route("pay/appPay", this::appPay);
        cloud.route("cms/article/homepage", this::articleHomepage);
        cloud.route("online/getOnlineDeviceList", this::onlineDeviceList);
        cloud.route("online/addBindDevices", r -> bind(r, true));
        cloud.route("online/hasBindDevice", this::hasBindDevice);
        cloud.route("online/relieveBindDevices", r -> bind(r, false));
        cloud.route("cms/article/more/latest", r -> moreArticles(r, articles));
        cloud.route("cms/article/more/pdg", r -> moreArticles(r, tutorials));
        cloud.route("theme/get", this::theme);
        cloud.onReset(() -> {
            themes.clear();
            types.clear();
            slides.clear();
            articles.clear();
            tutorials.clear();
            feedbacks.clear();
            orders.clear();
        });
    }

    /** The feedback area of a running stand-in, for tests to store and read its state. */
    public static CloudFeedback of(CloudStandIn cloud) {
        return AREAS.get(cloud);
    }

    // ---------------------------------------------------------------- state for tests

    /** Stores a problem type: its name, its code and the text that prefills a report. */
    public CloudFeedback addType(String name, String type, String content) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", name);
        m.put("type", type);
        m.put("content", content);
        types.add(m);
        return this;
    }

    /** Stores an article of the find page, newest last. */
    public CloudFeedback addArticle(String title, String coverImg, String pageview, String likes, String linkUrl) {
        articles.add(article(title, coverImg, pageview, likes, linkUrl));
        return this;
    }

    /** An article or a tutorial of the find page, as the lists show it. */
    private static Map<String, Object> article(String title, String coverImg, String pageview, String likes, String linkUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", title);
        m.put("coverImg", coverImg);
        m.put("pageview", pageview);
        m.put("likes", likes);
        m.put("linkUrl", linkUrl);
        return m;
    }

    /** Stores a slide of the find page's banner. */
    public CloudFeedback addSlide(String coverImg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("coverImg", coverImg);
        slides.add(m);
        return this;
    }

    public List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    public List<Order> orders() {
        return new ArrayList<>(orders);
    }

    // ---------------------------------------------------------------- handlers

    /**
     * Form POST api/feedback/save: type, description, content, deviceId, phone or email, and
     * attachments (the upload addresses, ";"-separated). A report needs a type and a description,
     * and every attachment must be a photo uploaded here.
     */
    private Reply feedbackSave(Request r) {
        String type = r.param("type");
        String description = r.param("description");
        if (type == null || type.isEmpty()) {
            return Reply.fail("请选择问题分类");
        }
        if (description == null || description.trim().isEmpty()) {
            return Reply.fail("反馈内容不能为空");
        }
        List<StoredFile> photos = new ArrayList<>();
        String attachments = r.param("attachments");
        if (attachments != null && !attachments.isEmpty()) {
            for (String address : attachments.split(";")) {
                StoredFile file = storedFile(address);
                if (file == null) {
                    return Reply.fail("附件不存在：" + address);
                }
                photos.add(file);
            }
        }
        feedbacks.add(new Feedback(r.fields(), photos));
        return Reply.ok("提交成功", null);
    }

    private StoredFile storedFile(String address) {
        Matcher m = FILE_ID.matcher(address);
        if (!m.find()) {
            return null;
        }
        int id = Integer.parseInt(m.group(1));
        for (StoredFile f : cloud.files()) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    /**
     * GET api/device/aiDevice/list?houseId: the house's devices (those whose houseId field is the
     * house; not the sub-devices behind them), as id and ziId (the device's id), name and ziName,
     * deviceName, deviceType, deviceModel, floor, floorCode, addressId, icon and online ("1" unless
     * the device's status says otherwise), and addition {gateway250k} when the hub holds that field.
     */
    private Reply aiDeviceList(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Device d : cloud.devices()) {
            Object hub = d.fields.get("ziId");
            if (!houseId.equals(String.valueOf(d.fields.get("houseId"))) || (hub != null && !d.id.equals(hub))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", d.id);
            m.put("ziId", d.id);
            Object name = d.fields.containsKey("name") ? d.fields.get("name") : d.fields.get("deviceName");
            m.put("name", name);
            m.put("ziName", name);
            m.put("deviceName", d.fields.containsKey("deviceName") ? d.fields.get("deviceName") : name);
            m.put("online", String.valueOf(d.status.getOrDefault("online", "1")));
            for (String key : new String[]{"deviceType", "deviceModel", "floor", "floorCode", "addressId"}) {
                if (d.fields.containsKey(key)) {
                    m.put(key, d.fields.get(key));
                }
            }
            // The cloud names an icon for every device; an empty one when none was stored.
            m.put("icon", d.fields.containsKey("icon") ? d.fields.get("icon") : "");
            if (d.fields.containsKey("gateway250k")) { // a hub whose lights are added by its search
                m.put("addition", Map.of("gateway250k", Boolean.parseBoolean(String.valueOf(d.fields.get("gateway250k")))));
            }
            data.add(m);
        }
        data.sort((a, b) -> String.valueOf(a.get("id")).compareTo(String.valueOf(b.get("id"))));
        return Reply.ok("success", data);
    }

    /** The house's devices that can be upgraded: needUpgrade true and a price. */
    private List<Device> upgradable(String houseId) {
        List<Device> out = new ArrayList<>();
        for (Device d : cloud.devices()) {
            if (houseId.equals(String.valueOf(d.fields.get("houseId")))
                    && Boolean.parseBoolean(String.valueOf(d.fields.get("needUpgrade")))
                    && d.fields.get("price") != null) {
                out.add(d);
            }
        }
        out.sort((a, b) -> a.id.compareTo(b.id));
        return out;
    }

    /**
     * Form POST api/pay/needUpgradeToOnlineDevices?houseId: the house's upgradable devices as mac
     * (the device id), deviceName and price.
     */
    private Reply needUpgrade(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Device d : upgradable(houseId)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("mac", d.id);
            m.put("deviceName", d.fields.get("deviceName"));
            m.put("price", String.valueOf(d.fields.get("price")));
            data.add(m);
        }
        return Reply.ok("success", data);
    }

    /**
     * Form POST ysz/<version>/pay/appPay: macs ("_"-separated), totalAmount, goodsType, payMode.
     * Each device must be one that can be upgraded and the amount must be their prices' sum. The
     * answer is an unpaid order's prepay fields, what the app hands to WeChat. The stand-in has no
     * merchant account and no key: appid and partnerid name the stand-in and sign is the word
     * "unsigned", so no WeChat could take the order, and nothing here ever marks it paid.
     */
    private Reply appPay(Request r) {
        String macs = r.param("macs");
        if (macs == null || macs.isEmpty()) {
            return Reply.fail("请选择需要升级的设备");
        }
        List<String> list = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (String mac : macs.split("_")) {
            Device d = cloud.device(mac);
            if (d == null || !Boolean.parseBoolean(String.valueOf(d.fields.get("needUpgrade")))
                    || d.fields.get("price") == null) {
                return Reply.fail("设备无需升级：" + mac);
            }
            list.add(mac);
            sum = sum.add(new BigDecimal(String.valueOf(d.fields.get("price"))));
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(String.valueOf(r.param("totalAmount")));
        } catch (NumberFormatException e) {
            return Reply.fail("金额有误");
        }
        if (amount.compareTo(sum) != 0) {
            return Reply.fail("金额有误");
        }
        Order order = new Order("standin-prepay-" + orderIds.incrementAndGet(), list, r.param("totalAmount"));
        orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("appid", "standin");
        data.put("partnerid", "standin");
        data.put("prepayid", order.prepayId);
        data.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("sign", "unsigned");
        return Reply.ok("success", data);
    }

    /** GET api/cms/article/homepage: data {slideshow: [{coverImg}], records: [articles]}. */
    private Reply articleHomepage(Request r) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("slideshow", new ArrayList<>(slides));
        data.put("records", new ArrayList<>(articles));
        return Reply.ok("success", data);
    }

    // ---------------------------------------------------------------- binding to online hubs
    // A house's stand-alone hubs (needUpgrade true, those pay/needUpgradeToOnlineDevices offers) are
    // bound to its online hubs, one each, so that they are reached through them (online/*).

    /** A stand-alone hub (needUpgrade true) as the binding lists show it. */
    private static Map<String, Object> aloneJson(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ziId", d.id);
        m.put("ziName", d.fields.containsKey("name") ? d.fields.get("name") : d.fields.get("deviceName"));
        m.put("standardCode", d.fields.get("standardCode"));
        return m;
    }

    /** An online hub as the binding lists show it; connectFlag "1" unless its status says otherwise. */
    private static Map<String, Object> onlineJson(Device d) {
        Map<String, Object> m = aloneJson(d);
        m.put("addressId", d.fields.get("addressId"));
        m.put("deviceVersion", d.fields.get("deviceVersion"));
        m.put("connectFlag", String.valueOf(d.status.getOrDefault("connectFlag", "1")));
        return m;
    }

    /** The house's hubs (not the sub-devices behind them), stand-alone ones or online ones, by id. */
    private List<Device> hubs(String houseId, boolean alone) {
        List<Device> out = new ArrayList<>();
        for (Device d : cloud.devices()) {
            Object hub = d.fields.get("ziId");
            if (houseId.equals(String.valueOf(d.fields.get("houseId"))) && (hub == null || d.id.equals(hub))
                    && alone == Boolean.parseBoolean(String.valueOf(d.fields.get("needUpgrade")))) {
                out.add(d);
            }
        }
        out.sort((a, b) -> a.id.compareTo(b.id));
        return out;
    }

    /**
     * Form POST ysz/<version>/online/getOnlineDeviceList: houseId, autoBind. The house's stand-alone
     * hubs (needUpgrade true) and online hubs, in obj: aloneDevices (bound to no online hub),
     * onlineDevices (with no hub bound) and bindDevices ({onlineDevice, aloneDevice}; a hub's
     * binding is its field bindZiId). With autoBind "1" each free stand-alone hub is first bound to
     * the next free online hub.
     */
    private synchronized Reply onlineDeviceList(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        List<Device> alone = hubs(houseId, true);
        List<Device> online = hubs(houseId, false);
        Map<String, Device> boundTo = boundTo(alone, online);
        if ("1".equals(r.param("autoBind"))) {
            for (Device a : alone) {
                if (boundTo.containsValue(a)) {
                    continue;
                }
                for (Device o : online) {
                    if (!boundTo.containsKey(o.id)) {
                        a.fields.put("bindZiId", o.id);
                        boundTo.put(o.id, a);
                        break;
                    }
                }
            }
        }
        List<Object> aloneList = new ArrayList<>();
        for (Device a : alone) {
            if (!boundTo.containsValue(a)) {
                aloneList.add(aloneJson(a));
            }
        }
        List<Object> onlineList = new ArrayList<>();
        List<Object> bindList = new ArrayList<>();
        for (Device o : online) {
            Device a = boundTo.get(o.id);
            if (a == null) {
                onlineList.add(onlineJson(o));
            } else {
                Map<String, Object> pair = new LinkedHashMap<>();
                pair.put("onlineDevice", onlineJson(o));
                pair.put("aloneDevice", aloneJson(a));
                bindList.add(pair);
            }
        }
        Map<String, Object> obj = new LinkedHashMap<>();
        obj.put("aloneDevices", aloneList);
        obj.put("onlineDevices", onlineList);
        obj.put("bindDevices", bindList);
        return Reply.withObj("success", obj);
    }

    /**
     * Form POST ysz/<version>/online/hasBindDevice: houseId. obj "1" when the house holds a
     * stand-alone hub and an online hub that are both bound to none (the binding screen can pair
     * them), else "0".
     */
    private synchronized Reply hasBindDevice(Request r) {
        String houseId = r.param("houseId");
        if (houseId == null || houseId.isEmpty()) {
            return Reply.fail("houseId missing");
        }
        List<Device> alone = hubs(houseId, true);
        List<Device> online = hubs(houseId, false);
        int bound = boundTo(alone, online).size();
        return Reply.withObj("success", alone.size() > bound && online.size() > bound ? "1" : "0");
    }

    /** Each online hub's stand-alone hub (its field bindZiId names the online one), by online hub id; one each. */
    private Map<String, Device> boundTo(List<Device> alone, List<Device> online) {
        Map<String, Device> boundTo = new LinkedHashMap<>();
        for (Device a : alone) {
            Device o = cloud.device(String.valueOf(a.fields.get("bindZiId")));
            if (o != null && online.contains(o) && !boundTo.containsKey(o.id)) {
                boundTo.put(o.id, a);
            }
        }
        return boundTo;
    }

    /**
     * Form POST ysz/<version>/online/addBindDevices and relieveBindDevices: onlineMac (an online
     * hub), aloneMac (a stand-alone hub). Binding takes the online hub from the stand-alone hub
     * bound to it before (an online hub takes one); unbinding needs that very pair.
     */
    private synchronized Reply bind(Request r, boolean add) {
        Device online = cloud.device(String.valueOf(r.param("onlineMac")));
        Device alone = cloud.device(String.valueOf(r.param("aloneMac")));
        if (online == null || alone == null || Boolean.parseBoolean(String.valueOf(online.fields.get("needUpgrade")))
                || !Boolean.parseBoolean(String.valueOf(alone.fields.get("needUpgrade")))) {
            return Reply.fail("设备不存在");
        }
        if (!add) {
            if (!online.id.equals(alone.fields.get("bindZiId"))) {
                return Reply.fail("设备未绑定");
            }
            alone.fields.remove("bindZiId");
            return Reply.ok("解除绑定成功", null);
        }
        for (Device d : cloud.devices()) {
            if (online.id.equals(d.fields.get("bindZiId"))) {
                d.fields.remove("bindZiId");
            }
        }
        alone.fields.put("bindZiId", online.id);
        return Reply.ok("绑定成功", null);
    }

    /** The product tutorials of the find page, newest last. */
    private final List<Map<String, Object>> tutorials = new CopyOnWriteArrayList<>();

    /** Stores a product tutorial of the find page, newest last. */
    public CloudFeedback addTutorial(String title, String coverImg, String pageview, String likes, String linkUrl) {
        tutorials.add(article(title, coverImg, pageview, likes, linkUrl));
        return this;
    }

    /**
     * GET api/cms/article/more/latest (the articles) and .../pdg (the tutorials) ?current&size:
     * data {records: one page of them, newest first}; pages count from 1 (0 is the first too).
     */
    private Reply moreArticles(Request r, List<Map<String, Object>> from) {
        int page;
        int size;
        try {
            page = Math.max(1, Integer.parseInt(r.param("current")));
            size = Integer.parseInt(r.param("size"));
        } catch (RuntimeException e) {
            return Reply.fail("参数错误");
        }
        List<Map<String, Object>> newestFirst = new ArrayList<>(from);
        Collections.reverse(newestFirst);
        int start = Math.min(newestFirst.size(), (page - 1) * Math.max(size, 0));
        int end = Math.min(newestFirst.size(), start + Math.max(size, 0));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("records", new ArrayList<>(newestFirst.subList(start, end)));
        return Reply.ok("success", data);
    }

    /** The brands' app themes by code: {code, name, icons: [{code, url}]}. */
    private final Map<String, Map<String, Object>> themes = new java.util.concurrent.ConcurrentHashMap<>();

    /** Stores a brand's theme: its name and the picture address of each scene-mode code. */
    public void putTheme(String code, String name, Map<String, String> icons) {
        List<Object> list = new ArrayList<>();
        icons.forEach((mode, url) -> list.add(new LinkedHashMap<>(Map.of("code", mode, "url", url))));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("name", name);
        m.put("icons", list);
        themes.put(code, m);
    }

    /** GET theme/get?code: data, the brand's theme. */
    private Reply theme(Request r) {
        Map<String, Object> t = r.param("code") == null ? null : themes.get(r.param("code"));
        return t == null ? Reply.fail("主题不存在") : Reply.ok("success", t);
    }
}
