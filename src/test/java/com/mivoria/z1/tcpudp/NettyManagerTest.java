/*
 * Stands up a plain ServerSocket on loopback port 8899 as the gateway. The first test waits for
 * NettyManager to connect and set Constans.isLocalControl, then sends a hex string and reads the
 * raw bytes that arrive. The second drops the link, takes the listener away for a moment and
 * checks that a reconnect reaches a new listener. Each finally block closes the listener before
 * closeCtx, then the accepted socket.
 */
package com.mivoria.z1.tcpudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.net.Constans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class NettyManagerTest {

    @Test
    public void sendsAHexCommandToTheGateway() throws Exception {
        // Reset so the wait below sees the flag set by this connection rather than left over from
        // an earlier test.
        Constans.isLocalControl = false;
        ServerSocket gateway = listen();
        Socket link = null;
        try {
            NettyManager.getInstance("127.0.0.1");
            link = gateway.accept();
            link.setSoTimeout(5000);
            // The screens send only once the link says it is up (LightNewActivity, SweepA1Fragment).
            assertTrue(TestCloud.waitOnMain(() -> Constans.isLocalControl));

            // Each space-separated hex pair, in either case, becomes one byte: "a1" gives 0xa1 and
            // "0B" gives 0x0b, five pairs in all.
            NettyManager.sendBleMsg2Server("a1 0B ff 00 7e");

            byte[] received = new byte[5];
            // Blocks until all five bytes arrive, or throws once the five-second socket timeout
            // passes.
            new DataInputStream(link.getInputStream()).readFully(received);
            assertArrayEquals(new byte[]{(byte) 0xa1, 0x0b, (byte) 0xff, 0x00, 0x7e}, received);
        } finally {
            // Stop listening first, so a reconnect after the close finds nobody.
            gateway.close();
            NettyManager.closeCtx();
            if (link != null) {
                // After closeCtx the gateway side reads end of stream, showing that NettyManager
                // closed its end.
                assertEquals(-1, link.getInputStream().read());
                link.close();
            }
        }
    }

    @Test
    public void aGatewayGoneForAMomentIsConnectedAgainOnceItIsBack() throws Exception {
        ServerSocket gateway = listen();
        Socket link = null;
        try {
            NettyManager.getInstance("127.0.0.1");
            gateway.accept().close(); // the gateway drops the link
            gateway.close(); // and is gone for a moment, so the reconnect that follows fails
            // Leaves time for the reconnect to try and fail while nothing listens on the port.
            Thread.sleep(1000);
            gateway = listen();
            // A longer accept timeout than the five seconds set in listen() leaves room for a
            // later retry to arrive.
            gateway.setSoTimeout(10000);
            link = gateway.accept();
            assertTrue(TestCloud.waitOnMain(() -> Constans.isLocalControl));
        } finally {
            gateway.close();
            NettyManager.closeCtx();
            if (link != null) {
                link.close();
            }
        }
    }

    /** The gateway listening on 127.0.0.1:8899. */
    private static ServerSocket listen() throws Exception {
        ServerSocket gateway = new ServerSocket();
        // Lets a new listener bind 8899 again right after the previous one closes.
        gateway.setReuseAddress(true);
        gateway.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8899));
        gateway.setSoTimeout(5000);
        return gateway;
    }
}
