package com.mivoria.z1.tcpudp.net;

import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

public abstract class Udp2Broadcast {
    private static final String TAG = "UdpBroadcast2";
    private static final int BUFFER_SIZE = 1000;
    /**
     * The constructor overwrites this default, and the value serves as the bound local port and,
     * unless the "broadcast" setting names another, as the destination port.
     */
    private int port = 48899;
    private InetAddress inetAddress;
    private int destinationPort;
    private ReceiveData receiveData;
    private DatagramSocket socket;
    private DatagramPacket packetToSend;

    private class ReceiveData implements Runnable {

        private Thread thread;
        private List<DatagramPacket> packets;
        private boolean stop;

        public ReceiveData() {
            thread = new Thread(this);
            packets = new ArrayList<>();
        }

        @Override
        public void run() {
            DatagramPacket packet;
            long startTime = System.currentTimeMillis();
            // The collection window is 5000 ms, measured from thread start, and it also ends as
            // soon as stop is set.
            while (System.currentTimeMillis() - startTime < 5000 && !stop) {
                LogUtils.INSTANCE.i(TAG,"try to receive");
                try {
                    // A new buffer each pass keeps stored packets from sharing bytes.
                    packet = new DatagramPacket(new byte[BUFFER_SIZE],
                            BUFFER_SIZE);

                    socket.receive(packet);
                    packets.add(packet);
                } catch (SocketTimeoutException e1) {
                    LogUtils.INSTANCE.i(TAG,"Receive packet timeout!");
                    // The socket timeout is 5000 ms by then, so one silent five-second wait ends
                    // collection early.
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // If stop was set from outside, onReceived is skipped. Otherwise it is called once
            // with everything gathered, which may be an empty list.
            if (!stop) {
                stop = true;
                onReceived(packets);
            }
        }

        void start() {
            thread.start();
        }

        /**
         * 不再接受udp报文
         */
        void stop() {
            stop = true;
        }

        boolean isStoped() {
            return stop;
        }
    }

    public Udp2Broadcast(int port ){
        try {
            this.port =port;
            // The "broadcast" setting may give another destination, as host or host:port.
            String destination = SharedpreferencesUtil.get("broadcast", "255.255.255.255");
            int colon = destination.lastIndexOf(':');
            destinationPort = colon < 0 ? port : Integer.parseInt(destination.substring(colon + 1));
            inetAddress = InetAddress.getByName(colon < 0 ? destination : destination.substring(0, colon));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

    public void open() {
        try {
            LogUtils.INSTANCE.i(TAG,"UdpBroadcast open()");
            // If binding fails, socket stays null, and send then returns without doing anything.
            socket = new DatagramSocket(port);
            socket.setBroadcast(true);
        } catch (SocketException e) {
            LogUtils.INSTANCE.i(TAG,"UdpBroadcast open()"+e.getMessage());
            e.printStackTrace();
        }
    }

    public void close() {
        stopReceive();
        if (socket != null) {
            socket.close();
        }
    }

    public void send(String cmd) {
        if (socket==null || cmd==null) {
            return;
        }
        cmd = cmd.trim();
        final DatagramPacket packet = new DatagramPacket(cmd.getBytes(), cmd.getBytes().length,
                inetAddress, destinationPort);
        packetToSend = packet;
        try {
            //清除缓存
            new Thread() {
                public void run() {
                    try {
                        socket.setSoTimeout(200);
                    } catch (SocketException e) {
                        e.printStackTrace();
                    }
                    ReceiveData previous = receiveData;
                    stopReceive();
                    if (previous != null) {
                        try {
                            previous.thread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    DatagramPacket stale = new DatagramPacket(new byte[BUFFER_SIZE],
                            BUFFER_SIZE);
                    try {
                        // The loop ends only through an exception, normally the 200 ms timeout
                        // once no queued datagram remains.
                        while (true) {
                            socket.receive(stale);
                        }
                    } catch (Exception e1){
                    }
                    // 发送数据
                    try {
                        // ReceiveData relies on this longer timeout.
                        socket.setSoTimeout(5000);
                        socket.send(packet);
                    } catch (IOException | RuntimeException e) {
                        e.printStackTrace();
                    }

                    receiveData = new ReceiveData();
                    receiveData.start();
                }

                ;
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 不再监听udp报文
     */
    public void stopReceive() {
        // This only sets a flag. The receiver thread notices it after its current receive call
        // returns.
        if (receiveData != null && !receiveData.isStoped()) {
            receiveData.stop();
        }
    }

    /**
     * 子类实现，收到udp报文时该方法会被调用
     */
    public abstract void onReceived(List<DatagramPacket> packets) ;
}
