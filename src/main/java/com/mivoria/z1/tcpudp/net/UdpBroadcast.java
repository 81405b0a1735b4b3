/*
 * Finds modules on the LAN by UDP broadcast. open() binds a broadcast socket on the given port
 * (on the given local address, or on all when it is empty) and starts a receiver thread. Each
 * send(cmd) broadcasts the trimmed command and opens a collection window of three seconds (a
 * send inside a window extends it); when the window ends, the replies received in it are handed
 * to onReceived as one batch, on the receiver thread. Replies that arrive outside a window are
 * dropped. Like Udp2Broadcast, the destination is the "broadcast" setting, "host" or "host:port"
 * (255.255.255.255 by default), and the port is the bound port unless the setting names another.
 * close() ends the receiver without handing over the open batch.
 */
package com.mivoria.z1.tcpudp.net;

import android.text.TextUtils;

import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public abstract class UdpBroadcast {
    private static final String TAG = "UdpBroadcast";
    private static final int BUFFER_SIZE = 1024;
    private static final long WINDOW_MS = 3000;
    private static final int POLL_MS = 200;

    private final int port;
    private final String host;
    private InetAddress destination;
    private int destinationPort;
    private volatile DatagramSocket socket;
    private Thread receiver;
    private final Object lock = new Object();
    /**
     * The replies of the open window, or null when no window is open.
     */
    private List<DatagramPacket> batch;
    private long windowEnd;

    /**
     * @param port the local port to bind, and the destination port unless the "broadcast"
     *             setting names another
     * @param host the local address to send from (for example the phone's Wi-Fi address), or
     *             empty for all
     */
    public UdpBroadcast(int port, String host) {
        this.port = port;
        this.host = host;
        String setting = SharedpreferencesUtil.get("broadcast", "255.255.255.255");
        int colon = setting.lastIndexOf(':');
        try {
            destinationPort = colon < 0 ? port : Integer.parseInt(setting.substring(colon + 1));
            destination = InetAddress.getByName(colon < 0 ? setting : setting.substring(0, colon));
        } catch (IOException | NumberFormatException e) {
            LogUtils.INSTANCE.e(TAG, "bad broadcast setting " + setting);
        }
    }

    public void open() {
        if (socket != null) {
            return;
        }
        DatagramSocket s = null;
        try {
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setBroadcast(true);
            s.setSoTimeout(POLL_MS);
            s.bind(TextUtils.isEmpty(host) ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
            socket = s;
        } catch (SocketException e) {
            if (s != null) {
                s.close();
            }
            LogUtils.INSTANCE.e(TAG, "open() " + e.getMessage());
            return;
        }
        receiver = new Thread(this::receiveLoop, TAG);
        receiver.setDaemon(true);
        receiver.start();
    }

    /**
     * Broadcasts the command from a background thread and opens (or extends) the window for its
     * replies. Does nothing before open() or after close().
     */
    public void send(String cmd) {
        final DatagramSocket s = socket;
        if (s == null || cmd == null || destination == null) {
            return;
        }
        final byte[] bytes = cmd.trim().getBytes(StandardCharsets.UTF_8);
        synchronized (lock) {
            if (batch == null) {
                batch = new ArrayList<>();
            }
            windowEnd = System.currentTimeMillis() + WINDOW_MS;
        }
        new Thread(() -> {
            try {
                s.send(new DatagramPacket(bytes, bytes.length, destination, destinationPort));
            } catch (IOException e) {
                LogUtils.INSTANCE.e(TAG, "send() " + e.getMessage());
            }
        }, TAG + "-send").start();
    }

    public void close() {
        DatagramSocket s = socket;
        socket = null;
        synchronized (lock) {
            batch = null;
        }
        if (s != null) {
            s.close();
        }
    }

    private void receiveLoop() {
        DatagramSocket s = socket;
        while (s != null && !s.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
                s.receive(packet);
                synchronized (lock) {
                    if (batch != null) {
                        batch.add(packet);
                    }
                }
            } catch (SocketTimeoutException e) {
                // Nothing this poll; fall through to the window check.
            } catch (IOException e) {
                // The socket was closed.
                break;
            }
            List<DatagramPacket> done = null;
            synchronized (lock) {
                if (batch != null && System.currentTimeMillis() >= windowEnd) {
                    done = batch;
                    batch = null;
                }
            }
            if (done != null && socket == s) {
                onReceived(done);
            }
        }
    }

    /**
     * The replies received in one window, possibly none; called on the receiver thread.
     */
    public abstract void onReceived(List<DatagramPacket> packets);
}
