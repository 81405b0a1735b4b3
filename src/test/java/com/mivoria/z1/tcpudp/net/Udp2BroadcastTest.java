package com.mivoria.z1.tcpudp.net;

import static org.junit.Assert.assertEquals;

import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Udp2BroadcastTest {

    @After
    public void tearDown() {
        SharedpreferencesUtil.save("broadcast", "255.255.255.255");
    }

    @Test
    public void sendsItsScanToTheConfiguredPeerAndHandsBackTheReply() throws Exception {
        // Port 0 takes a free port, which is read back to build the "host:port" preference.
        try (DatagramSocket gateway = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            gateway.setSoTimeout(5000);
            SharedpreferencesUtil.save("broadcast", "127.0.0.1:" + gateway.getLocalPort());
            CompletableFuture<List<DatagramPacket>> replies = new CompletableFuture<>();
            Udp2Broadcast scan = new Udp2Broadcast(0) {
                @Override
                public void onReceived(List<DatagramPacket> packets) {
                    replies.complete(packets);
                }
            };
            scan.open();
            try {
                // Padding and a newline are added around the text; the gateway receives
                // "GATEWAY-SCAN", so the text is trimmed before sending.
                scan.send("  GATEWAY-SCAN \n");

                DatagramPacket asked = new DatagramPacket(new byte[100], 100);
                gateway.receive(asked);
                assertEquals("GATEWAY-SCAN", text(asked));
                byte[] answer = "192.168.1.20,ACCF23000001,GW-1".getBytes(StandardCharsets.US_ASCII);
                // The reply goes to the scan's own source address and port, taken from the
                // received packet.
                gateway.send(new DatagramPacket(answer, answer.length, asked.getSocketAddress()));

                // The scan collects replies until it has heard nothing for five seconds.
                List<DatagramPacket> packets = replies.get(12, TimeUnit.SECONDS);
                assertEquals(1, packets.size());
                assertEquals("192.168.1.20,ACCF23000001,GW-1", text(packets.get(0)));
            } finally {
                scan.close();
            }
        }
    }

    private static String text(DatagramPacket packet) {
        // Decodes only the received length from the offset, not the rest of the 100-byte buffer.
        return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII);
    }
}
