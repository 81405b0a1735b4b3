// Stand-in for the app's cloud, which can't be had: a plain HTTP server on 127.0.0.1 with its
// state in memory, plus the TCP socket of CloudTcpServer. It serves GET and form POST under api/,
// form POST under ysz/<version>/, JSON-body POST under api/, multipart uploads and downloads of
// what was uploaded, answering in the {"flag":..,"code":..,"msg":..,"data":..} shape from what
// earlier requests stored, and keeps a record of every request and TCP message for tests.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CloudStandIn {

    /** Answers one request; looked up by path in the routing table. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** What a handler sends back. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        /** {"flag":1,"code":1,"msg":msg,"data":data}; data left out when null. */
        public static Reply ok(String msg, Object data) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 1);
            m.put("code", 1);
            m.put("msg", msg);
            if (data != null) {
                m.put("data", data);
            }
            return json(m);
        }

        /** {"flag":1,"code":1,"msg":msg,"obj":obj}, for the screens that read obj, not data; obj left out when null. */
        public static Reply withObj(String msg, Object obj) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 1);
            m.put("code", 1);
            m.put("msg", msg);
            if (obj != null) {
                m.put("obj", obj);
            }
            return json(m);
        }

        /** {"flag":0,"code":0,"msg":msg}. */
        public static Reply fail(String msg) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("flag", 0);
            m.put("code", 0);
            m.put("msg", msg);
            return json(m);
        }

        public static Reply text(String text) {
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One part of a multipart body. fileName is null for a plain field. */
    public static final class Part {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    /** One request as it arrived, and the reply it got. */
    public static final class Request {
        public final String method;
        /** Decoded path as sent, e.g. "/ysz/v1/zidevice/getZiVer". */
        public final String fullPath;
        /** "api", "ysz/v1" or "" (no known prefix). */
        public final String prefix;
        /** Routing key: path without prefix, slashes or a trailing "?", e.g. "subset/modify". */
        public final String path;
        public final String rawQuery;
        public final Map<String, List<String>> query;
        public final Map<String, List<String>> form;
        /** Lower-case header names. */
        public final Map<String, List<String>> headers;
        public final String contentType;
        /** Body as text for anything but multipart (the JSON of a JSON-body POST), else "". */
        public final String body;
        /** Parts of a multipart body that carry a file name. */
        public final List<Part> files;
        public final long time = System.currentTimeMillis();
        volatile Reply reply;

        Request(String method, String fullPath, String prefix, String path, String rawQuery,
                Map<String, List<String>> query, Map<String, List<String>> form,
                Map<String, List<String>> headers, String contentType, String body, List<Part> files) {
            this.method = method;
            this.fullPath = fullPath;
            this.prefix = prefix;
            this.path = path;
            this.rawQuery = rawQuery;
            this.query = query;
            this.form = form;
            this.headers = headers;
            this.contentType = contentType;
            this.body = body;
            this.files = files;
        }

        public String query(String name) {
            return first(query, name);
        }

        public String form(String name) {
            return first(form, name);
        }

        public String header(String name) {
            return first(headers, name.toLowerCase(Locale.ROOT));
        }

        /** The body parsed as a JSON object, or null when it is not one. */
        public JSONObject json() {
            if (body == null || body.isEmpty()) {
                return null;
            }
            try {
                Object o = JSON.parse(body);
                return o instanceof JSONObject ? (JSONObject) o : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** A value from the query, else the form, else the top level of a JSON body. */
        public String param(String name) {
            String v = query(name);
            if (v == null) {
                v = form(name);
            }
            if (v == null) {
                JSONObject json = json();
                v = json == null ? null : json.getString(name);
            }
            return v;
        }

        /** Query, form and JSON-body fields in one map (later sources win), without tokenId/session. */
        public Map<String, Object> fields() {
            Map<String, Object> m = new LinkedHashMap<>();
            query.forEach((k, v) -> m.put(k, v.get(v.size() - 1)));
            form.forEach((k, v) -> m.put(k, v.get(v.size() - 1)));
            JSONObject json = json();
            if (json != null) {
                m.putAll(json);
            }
            m.remove("tokenId");
            m.remove("session");
            return m;
        }

        /** The reply sent for this request. */
        public Reply reply() {
            return reply;
        }

        @Override
        public String toString() {
            return method + " " + fullPath + (rawQuery == null ? "" : "?" + rawQuery)
                    + " [" + path + "]" + (body.isEmpty() ? "" : " body=" + body)
                    + (files.isEmpty() ? "" : " files=" + files.size());
        }

        private static String first(Map<String, List<String>> m, String name) {
            List<String> v = m.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }
    }

    /** A device as the cloud knows it: its fields (name, type, ...), collect flag and last status. */
    public static final class Device {
        public final String id;
        public final Map<String, Object> fields = new ConcurrentHashMap<>();
        public final Map<String, Object> status = new ConcurrentHashMap<>();
        public volatile boolean collect;

        Device(String id) {
            this.id = id;
            status.put("openFlag", "0"); // a device nobody has switched yet is off
        }
    }

    /** A file that an upload stored. */
    public static final class StoredFile {
        public final int id;
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        StoredFile(int id, Part p) {
            this.id = id;
            this.field = p.name;
            this.fileName = p.fileName;
            this.contentType = p.contentType;
            this.bytes = p.bytes;
        }
    }

    private static final Pattern PREFIX = Pattern.compile("^(api|ysz/[^/]+)/(.*)$");

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Object arrived = new Object();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<Integer, StoredFile> files = new ConcurrentHashMap<>();
    private final List<Runnable> resetHooks = new CopyOnWriteArrayList<>();
    private final AtomicInteger fileIds = new AtomicInteger();
    private volatile boolean verbose;
    private final CloudTcpServer tcp = new CloudTcpServer(this::log);
    private HttpServer http;
    private ExecutorService httpThreads;

    public CloudStandIn() {
        // Routing table: path without prefix and without trailing "?" or "/" -> handler.
        route("collectdevice/open", this::collectDeviceOpen);
        route("subset/modify", this::subsetModify);
        route("subset/getLastStatus", this::subsetGetLastStatus);
        route("user/upload", this::upload); // any other multipart request is an upload too
        route("file/download", this::download);
        route("test/notjson", r -> Reply.text("this reply is not JSON"));
        // Each area of the cloud adds its routes and state (one Cloud* class each).
        new CloudAutomation(this);
        new CloudFeedback(this);
        new CloudHouses(this);
        new CloudAccount(this);
        new CloudScenes(this);
        new CloudElectric(this);
        new CloudLogs(this);
        new CloudInfrared(this);
        new CloudDevices(this);
        new CloudPairing(this);
        new CloudCameras(this);
        new CloudTimers(this);
    }

    /** Adds or replaces the handler for a path (without prefix and trailing "?" or "/"). */
    public CloudStandIn route(String path, Handler handler) {
        routes.put(path, handler);
        return this;
    }

    // ---------------------------------------------------------------- life cycle

    public CloudStandIn start() throws IOException {
        return start(0, 0);
    }

    /** Binds 127.0.0.1 on the given ports (0 = any free port). */
    public synchronized CloudStandIn start(int httpPort, int tcpPort) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stand-in-http");
            t.setDaemon(true);
            return t;
        });
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(httpThreads);
        server.start();
        http = server;
        try {
            tcp.start(tcpPort);
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (httpThreads != null) {
            httpThreads.shutdownNow();
            httpThreads = null;
        }
        tcp.stop();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int tcpPort() {
        return tcp.port();
    }

    /** "http://127.0.0.1:<port>/", what NetWorkUrl.getSERVER() should return. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort() + "/";
    }

    /** "127.0.0.1:<port>", the app's "port" setting for the TCP link. */
    public String tcpAddress() {
        return "127.0.0.1:" + tcpPort();
    }

    /** Prints each request and TCP message to stdout. */
    public CloudStandIn verbose(boolean on) {
        verbose = on;
        return this;
    }

    // ---------------------------------------------------------------- records and state

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** Requests whose routing path or full path contains the text. */
    public List<Request> requests(String pathContains) {
        List<Request> out = new ArrayList<>();
        for (Request r : requests) {
            if (matches(r, pathContains)) {
                out.add(r);
            }
        }
        return out;
    }

    public Request lastRequest(String pathContains) {
        List<Request> found = requests(pathContains);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The last matching request, waiting up to timeoutMs for one (earlier ones count); or null. */
    public Request awaitRequest(String pathContains, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (arrived) {
            while (true) {
                Request r = lastRequest(pathContains);
                long left = end - System.currentTimeMillis();
                if (r != null || left <= 0) {
                    return r;
                }
                arrived.wait(left);
            }
        }
    }

    /** All TCP messages with the connection that sent them. */
    public List<CloudTcpServer.Message> tcpMessageRecords() {
        return tcp.messages();
    }

    public List<CloudTcpServer.Connection> tcpConnections() {
        return tcp.connections();
    }

    /** Waits until a TCP message containing the text has arrived (earlier ones count). */
    public boolean awaitTcpMessage(String contains, long timeoutMs) throws InterruptedException {
        return tcp.awaitMessage(contains, timeoutMs);
    }

    /** Sends a JSON message to every connected TCP client; returns how many it reached. */
    public int push(String json) {
        return tcp.push(json);
    }

    public Device device(String deviceId) {
        return devices.get(deviceId);
    }

    /** Every device the cloud knows. */
    public List<Device> devices() {
        return new ArrayList<>(devices.values());
    }

    /** The device, created (off, not collected) when the cloud does not know it yet. */
    public Device deviceOrNew(String deviceId) {
        return devices.computeIfAbsent(deviceId, Device::new);
    }

    /** Forgets the device (deleted); returns it, or null when the cloud did not know it. */
    public Device removeDevice(String deviceId) {
        return devices.remove(deviceId);
    }

    public List<StoredFile> files() {
        List<StoredFile> out = new ArrayList<>(files.values());
        out.sort((a, b) -> Integer.compare(a.id, b.id));
        return out;
    }

    /** Forgets recorded requests and TCP messages; state stays. */
    public void clearRecords() {
        requests.clear();
        tcp.clearRecords();
    }

    /** Forgets records and state (devices, files). Routes and connections stay. */
    public void reset() {
        clearRecords();
        devices.clear();
        files.clear();
        resetHooks.forEach(Runnable::run);
    }

    /** Runs at each reset(), so that a part of the stand-in (a Cloud* class) forgets its state too. */
    public void onReset(Runnable hook) {
        resetHooks.add(hook);
    }

    // ---------------------------------------------------------------- handlers

    /** Form POST api/collectdevice/open: deviceId, deviceModel, deviceType, houseId, open=true|false. */
    private Reply collectDeviceOpen(Request r) {
        String id = r.param("deviceId");
        if (id == null || id.isEmpty()) {
            return Reply.fail("deviceId missing");
        }
        Device d = deviceOrNew(id);
        putFields(d, r.fields(), "deviceModel", "deviceType", "houseId");
        d.collect = "true".equalsIgnoreCase(r.param("open"));
        return Reply.ok(d.collect ? "device collected" : "device uncollected", null);
    }

    /**
     * JSON-body POST api/subset/modify?deviceId&deviceModel&deviceType&ziId[&name...]: stores the
     * fields; data is the device as it now is (id, its text fields, deviceName "" when unnamed).
     */
    private Reply subsetModify(Request r) {
        String id = r.param("deviceId");
        if (id == null || id.isEmpty()) {
            return Reply.fail("deviceId missing");
        }
        Map<String, Object> fields = r.fields();
        fields.remove("isVirtual");
        fields.remove("deviceId");
        if (fields.containsKey("subtype")) {
            fields.put("subType", fields.remove("subtype")); // sent as subtype, listed as subType
        }
        Device d = deviceOrNew(id);
        putFields(d, fields, fields.keySet().toArray(new String[0]));
        Map<String, Object> data = new LinkedHashMap<>(); // the device as saved, as the pickers read it back
        data.put("deviceName", "");
        d.fields.forEach((k, v) -> {
            if (v instanceof String) {
                data.put(k, v);
            }
        });
        data.put("id", d.id);
        data.put("deviceId", d.id);
        return Reply.ok("modified", data);
    }

    /**
     * GET api/subset/getLastStatus?deviceId&deviceType: the device's fields, collect flag and
     * status (openFlag also as airSwitch), and its related device's status as relatedLastInfo.
     */
    private Reply subsetGetLastStatus(Request r) {
        String id = r.param("deviceId");
        Device d = id == null ? null : devices.get(id);
        if (d == null) {
            return Reply.fail("unknown device " + id);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("deviceId", d.id);
        data.putAll(d.fields);
        data.put("collect", d.collect);
        data.putAll(d.status);
        data.putIfAbsent("airSwitch", d.status.get("openFlag"));
        Device related = d.fields.get("relatedId") == null ? null : devices.get(String.valueOf(d.fields.get("relatedId")));
        if (related != null) { // a double light's colour controller, as the light's page shows it
            data.put("relatedLastInfo", new LinkedHashMap<>(related.status));
        }
        return Reply.ok("success", data);
    }

    /** Multipart POST: stores each file part; data is the download URLs, comma-separated. */
    Reply upload(Request r) {
        if (r.files.isEmpty()) {
            return Reply.fail("no file");
        }
        String host = r.header("host");
        String base = host == null ? baseUrl() : "http://" + host + "/";
        List<String> urls = new ArrayList<>();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Part p : r.files) {
            StoredFile f = new StoredFile(fileIds.incrementAndGet(), p);
            files.put(f.id, f);
            String url = base + "api/file/download?id=" + f.id;
            urls.add(url);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", f.id);
            m.put("field", f.field);
            m.put("fileName", f.fileName);
            m.put("url", url);
            list.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", 1);
        m.put("code", 1);
        m.put("msg", "uploaded");
        m.put("data", String.join(",", urls));
        m.put("files", list);
        return Reply.json(m);
    }

    /** GET api/file/download?id=N: the stored file's bytes. */
    private Reply download(Request r) {
        StoredFile f = null;
        try {
            f = files.get(Integer.parseInt(r.param("id")));
        } catch (RuntimeException ignored) {
            // missing or not a number
        }
        if (f == null) {
            Reply fail = Reply.fail("unknown file " + r.param("id"));
            return new Reply(404, fail.contentType, fail.body);
        }
        String type = f.contentType == null ? "application/octet-stream" : f.contentType;
        return new Reply(200, type, f.bytes);
    }

    private static void putFields(Device d, Map<String, Object> from, String... names) {
        for (String n : names) {
            Object v = from.get(n);
            if (v != null) {
                d.fields.put(n, v);
            }
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        Request req = null;
        try {
            req = parse(ex);
            Handler h = routes.get(req.path);
            if (h == null && !req.files.isEmpty()) {
                h = this::upload;
            }
            reply = h == null ? Reply.fail("unknown path " + req.path) : h.handle(req);
        } catch (Exception e) {
            reply = Reply.fail("stand-in error: " + e);
        }
        if (req != null) {
            req.reply = reply;
            requests.add(req);
            log("http " + req + " -> " + reply.status + " " + (reply.contentType.startsWith("application/json")
                    || reply.contentType.startsWith("text/") ? reply.bodyText() : reply.body.length + " bytes"));
            synchronized (arrived) {
                arrived.notifyAll();
            }
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        String fullPath = ex.getRequestURI().getPath();
        String p = fullPath.replaceAll("/{2,}", "/");
        p = p.startsWith("/") ? p.substring(1) : p;
        String prefix = "";
        Matcher m = PREFIX.matcher(p);
        if (m.matches()) {
            prefix = m.group(1);
            p = m.group(2);
        }
        while (p.endsWith("/") || p.endsWith("?")) {
            p = p.substring(0, p.length() - 1);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }

        // ysz/<version>/<path>/ puts a "/" after the caller's path; when that path ended in "?"
        // (or held a query), the "/" ends up at the end of the query instead.
        String rawQuery = ex.getRequestURI().getRawQuery();
        String q = rawQuery;
        if (q != null && prefix.startsWith("ysz/") && q.endsWith("/")) {
            q = q.substring(0, q.length() - 1);
        }

        Map<String, List<String>> headers = new LinkedHashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), new ArrayList<>(v)));
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        byte[] bytes = ex.getRequestBody().readAllBytes();

        Map<String, List<String>> form = new LinkedHashMap<>();
        List<Part> files = new ArrayList<>();
        String body = "";
        if (ct.startsWith("multipart/")) {
            for (Part part : multipart(bytes, boundary(contentType))) {
                if (part.fileName == null) {
                    form.computeIfAbsent(part.name, k -> new ArrayList<>())
                            .add(new String(part.bytes, StandardCharsets.UTF_8));
                } else {
                    files.add(part);
                }
            }
        } else {
            body = new String(bytes, StandardCharsets.UTF_8);
            if (ct.startsWith("application/x-www-form-urlencoded")) {
                form = urlEncoded(body);
            }
        }
        return new Request(ex.getRequestMethod(), fullPath, prefix, p, rawQuery, urlEncoded(q), form,
                headers, contentType, body, Collections.unmodifiableList(files));
    }

    /** a=1&b=x+y&flag -> {a:[1], b:["x y"], flag:[""]}; empty pieces are skipped. */
    static Map<String, List<String>> urlEncoded(String s) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String piece : s.split("&")) {
            if (piece.isEmpty()) {
                continue;
            }
            int eq = piece.indexOf('=');
            String k = decode(eq < 0 ? piece : piece.substring(0, eq));
            String v = eq < 0 ? "" : decode(piece.substring(eq + 1));
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s; // a stray '%' (array values go out unencoded)
        }
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = param.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Splits a multipart/form-data body into its parts. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break; // closing delimiter
            }
            int headersStart = pos + 2; // skip CRLF after the delimiter
            int headersEnd = indexOf(body, headerEnd, headersStart);
            if (headersEnd < 0) {
                break;
            }
            int contentStart = headersEnd + headerEnd.length;
            int contentEnd = indexOf(body, nextDelimiter, contentStart);
            if (contentEnd < 0) {
                break;
            }
            String name = null;
            String fileName = null;
            String type = null;
            String head = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            for (String line : head.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    name = dispositionParam(line, "name");
                    fileName = dispositionParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            parts.add(new Part(name, fileName, type, Arrays.copyOfRange(body, contentStart, contentEnd)));
            pos = contentEnd + 2; // at the next "--boundary"
        }
        return parts;
    }

    private static String dispositionParam(String line, String param) {
        Matcher m = Pattern.compile("(?i);\\s*" + param + "=(\"([^\"]*)\"|[^;\\s]*)").matcher(line);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static boolean matches(Request r, String pathContains) {
        return r.path.contains(pathContains) || r.fullPath.contains(pathContains);
    }

    private void log(String line) {
        if (verbose) {
            System.out.println(line);
        }
    }

    // ---------------------------------------------------------------- manual run

    /** java ... CloudStandIn [httpPort [tcpPort]]: runs on 127.0.0.1 until killed. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 25533;
        CloudStandIn cloud = new CloudStandIn().verbose(true).start(httpPort, tcpPort);
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::stop));
        System.out.println("Cloud stand-in running.");
        System.out.println("  server URL (NetWorkUrl.getSERVER()): " + cloud.baseUrl());
        System.out.println("  TCP (\"port\" setting, host:port):    " + cloud.tcpAddress());
        System.out.println("  (from an emulator, use 10.0.2.2 instead of 127.0.0.1)");
        new CountDownLatch(1).await();
    }
}
