package com.mivoria.z1.tcpudp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
import java.util.concurrent.TimeoutException;

@RunWith(RobolectricTestRunner.class)
public class UdpBroadcastTest {

    @After
    public void tearDown() {
        SharedpreferencesUtil.save("broadcast", "255.255.255.255");
    }

    @Test
    public void sendsTheScanToTheConfiguredPeerAndHandsBackItsRepliesInOneBatch() throws Exception {
        try (DatagramSocket gateway = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            gateway.setSoTimeout(5000);
            SharedpreferencesUtil.save("broadcast", "127.0.0.1:" + gateway.getLocalPort());
            CompletableFuture<List<DatagramPacket>> replies = new CompletableFuture<>();
            UdpBroadcast scan = new UdpBroadcast(0, "127.0.0.1") {
                @Override
                public void onReceived(List<DatagramPacket> packets) {
                    replies.complete(packets);
                }
            };
            scan.open();
            try {
                scan.send(" GATEWAY-SCAN \r\n");

                DatagramPacket asked = new DatagramPacket(new byte[100], 100);
                gateway.receive(asked);
                assertEquals("GATEWAY-SCAN", text(asked));
                reply(gateway, asked, "192.168.1.20,ACCF23000001,GW-1");
                reply(gateway, asked, "192.168.1.21,ACCF23000002,GW-2");

                List<DatagramPacket> packets = replies.get(10, TimeUnit.SECONDS);
                assertEquals(2, packets.size());
                assertEquals("192.168.1.20,ACCF23000001,GW-1", text(packets.get(0)));
                assertEquals("192.168.1.21,ACCF23000002,GW-2", text(packets.get(1)));
            } finally {
                scan.close();
            }
        }
    }

    @Test
    public void aClosedBroadcastHandsNothingOverAndSendsNothing() throws Exception {
        try (DatagramSocket gateway = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            gateway.setSoTimeout(500);
            SharedpreferencesUtil.save("broadcast", "127.0.0.1:" + gateway.getLocalPort());
            CompletableFuture<List<DatagramPacket>> replies = new CompletableFuture<>();
            UdpBroadcast scan = new UdpBroadcast(0, "") {
                @Override
                public void onReceived(List<DatagramPacket> packets) {
                    replies.complete(packets);
                }
            };
            // Never opened: send does nothing.
            scan.send("GATEWAY-SCAN");
            scan.open();
            scan.send("GATEWAY-SCAN");
            DatagramPacket asked = new DatagramPacket(new byte[100], 100);
            gateway.receive(asked);
            scan.close();
            scan.send("GATEWAY-SCAN");
            try {
                replies.get(4, TimeUnit.SECONDS);
                throw new AssertionError("a closed broadcast handed over a batch");
            } catch (TimeoutException expected) {
                assertFalse(replies.isDone());
            }
        }
    }

    private static void reply(DatagramSocket gateway, DatagramPacket asked, String answer) throws Exception {
        byte[] bytes = answer.getBytes(StandardCharsets.US_ASCII);
        gateway.send(new DatagramPacket(bytes, bytes.length, asked.getSocketAddress()));
    }

    private static String text(DatagramPacket packet) {
        return new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.US_ASCII);
    }
}
