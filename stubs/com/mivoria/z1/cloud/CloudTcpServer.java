// Stand-in for the app's cloud, TCP side: the socket that NettyClient connects to. It takes the
// JSON messages each connection sends with no delimiter (the session message first, then
// heartbeats), keeps them and the announced session, pushes JSON messages to every connection, and
// sends a heartbeat now and then so the app's 150 s read-idle check does not drop the link.
package com.mivoria.z1.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

public final class CloudTcpServer {
    /** Sent to every connection this often; shorter than the app's 150 s read-idle timeout. */
    static final long KEEP_ALIVE_MS = 60_000;

    /** One message that a connection sent. */
    public static final class Message {
        public final int connectionId;
        public final String text;
        public final long time = System.currentTimeMillis();

        Message(int connectionId, String text) {
            this.connectionId = connectionId;
            this.text = text;
        }

        /** The message parsed as a JSON object, or null when it is not one. */
        public JSONObject json() {
            try {
                Object o = JSON.parse(text);
                return o instanceof JSONObject ? (JSONObject) o : null;
            } catch (RuntimeException e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return "#" + connectionId + " " + text;
        }
    }

    /** One accepted connection, with what it sent and the session it announced. */
    public static final class Connection {
        public final int id;
        private final Socket socket;
        private volatile String session;
        private final List<String> messages = new CopyOnWriteArrayList<>();

        Connection(int id, Socket socket) {
            this.id = id;
            this.socket = socket;
        }

        /** The session from the last {"type":"session","context":{"session":...}}, or null. */
        public String session() {
            return session;
        }

        public List<String> messages() {
            return new ArrayList<>(messages);
        }

        public boolean isOpen() {
            return !socket.isClosed();
        }

        synchronized boolean send(String json) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Cuts a byte stream into complete top-level JSON objects or arrays by bracket depth, counting
     * brackets only outside strings (a backslash escapes the next character inside a string).
     * Bytes between values are skipped. Works on bytes: UTF-8 multi-byte sequences contain no
     * ASCII bytes, so a character split across reads is joined before it is decoded.
     */
    static final class JsonSplitter {
        private final ByteArrayOutputStream current = new ByteArrayOutputStream();
        private int depth;
        private boolean inString;
        private boolean escaped;

        List<String> feed(byte[] buf, int len) {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                byte b = buf[i];
                if (depth == 0) {
                    if (b != '{' && b != '[') {
                        continue;
                    }
                    current.reset();
                    inString = false;
                    escaped = false;
                }
                current.write(b);
                if (inString) {
                    if (escaped) {
                        escaped = false;
                    } else if (b == '\\') {
                        escaped = true;
                    } else if (b == '"') {
                        inString = false;
                    }
                    continue;
                }
                if (b == '"') {
                    inString = true;
                } else if (b == '{' || b == '[') {
                    depth++;
                } else if (b == '}' || b == ']') {
                    depth--;
                    if (depth == 0) {
                        out.add(new String(current.toByteArray(), StandardCharsets.UTF_8));
                        current.reset();
                    }
                }
            }
            return out;
        }
    }

    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Object arrived = new Object();
    private final AtomicInteger ids = new AtomicInteger();
    private final Consumer<String> log;
    private ServerSocket serverSocket;
    private ScheduledExecutorService keepAlive;

    CloudTcpServer(Consumer<String> log) {
        this.log = log;
    }

    void start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::acceptLoop, "cloud-stand-in-tcp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        keepAlive = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "cloud-stand-in-tcp-keepalive");
            t.setDaemon(true);
            return t;
        });
        keepAlive.scheduleAtFixedRate(() -> push("{\"type\":\"heartbeat\"}"),
                KEEP_ALIVE_MS, KEEP_ALIVE_MS, TimeUnit.MILLISECONDS);
    }

    void stop() {
        if (keepAlive != null) {
            keepAlive.shutdownNow();
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        for (Connection c : connections) {
            c.close();
        }
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                socket.setTcpNoDelay(true);
                Connection c = new Connection(ids.incrementAndGet(), socket);
                connections.add(c);
                log.accept("tcp #" + c.id + " connected from " + socket.getRemoteSocketAddress());
                Thread reader = new Thread(() -> readLoop(c), "cloud-stand-in-tcp-" + c.id);
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                return; // closed by stop()
            }
        }
    }

    private void readLoop(Connection c) {
        JsonSplitter splitter = new JsonSplitter();
        byte[] buf = new byte[8192];
        try (InputStream in = c.socket.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                for (String text : splitter.feed(buf, n)) {
                    received(c, text);
                }
            }
        } catch (IOException ignored) {
            // connection reset or closed
        } finally {
            c.close();
            log.accept("tcp #" + c.id + " closed");
        }
    }

    private void received(Connection c, String text) {
        Message m = new Message(c.id, text);
        JSONObject json = m.json();
        if (json != null && "session".equals(json.getString("type"))) {
            JSONObject context = json.getJSONObject("context");
            c.session = context == null ? null : context.getString("session");
        }
        c.messages.add(text);
        messages.add(m);
        log.accept("tcp #" + c.id + " <- " + text);
        synchronized (arrived) {
            arrived.notifyAll();
        }
    }

    /** Sends the text to every open connection; returns how many it reached. */
    int push(String json) {
        int sent = 0;
        for (Connection c : connections) {
            if (c.isOpen() && c.send(json)) {
                sent++;
            }
        }
        return sent;
    }

    List<Connection> connections() {
        return new ArrayList<>(connections);
    }

    List<Message> messages() {
        return new ArrayList<>(messages);
    }

    void clearRecords() {
        messages.clear();
        for (Connection c : connections) {
            c.messages.clear();
        }
        connections.removeIf(c -> !c.isOpen());
    }

    /** Waits until some connection has sent a message containing the text (earlier ones count). */
    boolean awaitMessage(String contains, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (arrived) {
            while (true) {
                for (Message m : messages) {
                    if (m.text.contains(contains)) {
                        return true;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                arrived.wait(left);
            }
        }
    }
}
