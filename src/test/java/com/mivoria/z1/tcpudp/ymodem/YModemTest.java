package com.mivoria.z1.tcpudp.ymodem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivoria.z1.utils.NettyHandlerUtilTry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class YModemTest {
    /**
     * Head of a 128-byte block.
     */
    private static final byte SOH = 0x01;
    /**
     * Head of a 1024-byte block.
     */
    private static final byte STX = 0x02;
    private static final byte EOT = 0x04;
    /**
     * Sent for each accepted packet.
     */
    private static final byte ACK = 0x06;
    /**
     * Sent after the block 0 ACK to ask for the first data block in CRC mode.
     */
    private static final byte C = 0x43;
    /**
     * Handed to checkMd5 and expected back unchanged in block 0 after the length. The Receiver
     * only compares the string and never hashes the firmware.
     */
    private static final String MD5 = "63e7bb6eed1de3cece411a7e3e8e763b";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void sendsAFileToTheDeviceBlockByBlock() throws Exception {
        // Two full 1024-byte blocks and a short last one (sent as a 128-byte block).
        byte[] firmware = new byte[2 * 1024 + 100];
        // The fixed seed gives the same bytes on every run.
        new Random(3).nextBytes(firmware);
        File file = temp.newFile("fw_v2.bin");
        Files.write(file.toPath(), firmware);
        Receiver device = new Receiver("Programming Completed Successfully!");

        // Null means the listener got onSuccess.
        assertNull(upgrade(file.getPath(), device));
        assertNull(device.fault.get());
        assertEquals("fw_v2.bin", device.fileName);
        // Block 0 carries "length md5" after the name. Here that is "2148 " followed by the
        // constant, since 2 * 1024 + 100 = 2148.
        assertEquals(firmware.length + " " + MD5, device.fileInfo);
        // Numbering starts at 1 because block 0 is the header. 2148 bytes fill two 1024-byte
        // blocks, and the 100-byte tail goes in a third.
        assertEquals(Arrays.asList(1, 2, 3), device.blockNumbers);
        assertArrayEquals(firmware, device.file());
    }

    @Test
    public void aDeviceThatFailsToProgramFailsTheUpgrade() throws Exception {
        File file = temp.newFile("fw_bad.bin");
        Files.write(file.toPath(), new byte[300]);
        Receiver device = new Receiver("Programming Error!");

        // The upgrade screen names the file as a file: URI.
        assertEquals("升级失败", upgrade("file:/" + file.getAbsolutePath(), device));
        // The Receiver saw a well-formed upload, so the failure comes only from the ending it
        // sent.
        assertNull(device.fault.get());
    }

    @Test
    public void aDroppedAnswerIsSentAgainAfterTheTimeOut() throws Exception {
        byte[] firmware = new byte[500];
        new Random(5).nextBytes(firmware);
        File file = temp.newFile("fw_v3.bin");
        Files.write(file.toPath(), firmware);
        Receiver device = new Receiver("Programming Completed Successfully!");
        // Makes the Receiver ignore the first block 0 and read a second one.
        device.dropsFileNameAnswer = true;

        // The app waits 6 s for an answer before it sends the file name again.
        assertNull(upgrade(file.getPath(), device, 20));
        assertNull(device.fault.get());
        assertEquals("fw_v3.bin", device.fileName);
        assertArrayEquals(firmware, device.file());
    }

    private static String upgrade(String filePath, Receiver device) throws Exception {
        // Ten seconds is enough when no answer is dropped.
        return upgrade(filePath, device, 10);
    }

    /**
     * Runs an upgrade as SolidVersionActivity starts one and answers the listener's verdict:
     * null for success, else the reason it failed.
     */
    private static String upgrade(String filePath, Receiver device, int seconds) throws Exception {
        // Released by whichever of onSuccess or onFailed comes first.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> failed = new AtomicReference<>();
        YModem ymodem = new YModem.Builder()
                .with(RuntimeEnvironment.getApplication())
                .filePath(filePath)
                .fileName(new File(filePath).getName())
                .checkMd5(MD5)
                .callback(new YModemListener() {
                    @Override
                    public void onDataReady(byte[] data) {
                        // The bytes the Receiver reads arrive by this path.
                        NettyHandlerUtilTry.sendBleMsg2Server(data);
                    }

                    @Override
                    public void onProgress(int currentSent, int total) {
                    }

                    @Override
                    public void onSuccess() {
                        done.countDown();
                    }

                    @Override
                    public void onFailed(String reason) {
                        failed.set(reason);
                        done.countDown();
                    }
                })
                .build();
        try {
            // The Receiver must already be listening here; each test builds it before calling
            // upgrade.
            ymodem.start();
            NettyHandlerUtilTry.initNetty(ymodem, "127.0.0.1");
            // Fails the test if neither callback arrives in time.
            assertTrue(done.await(seconds, TimeUnit.SECONDS));
        } finally {
            // Runs even when the await fails, so port 8899 is freed for the next test.
            NettyHandlerUtilTry.closeCtx();
            device.close();
        }
        // Stays null unless onFailed set a reason.
        return failed.get();
    }

    /**
     * A device on 127.0.0.1:8899 that takes a YModem upload: it answers the app's "d" with
     * "Waiting...", block 0 with ACK and C, each data block with ACK, EOT with ACK, and the empty
     * closing block 0 with the ending given (the device's verdict). It checks each block's number,
     * complement and CRC-16/XMODEM. With dropsFileNameAnswer it answers nothing to the first
     * block 0 and waits for it again.
     */
    private static final class Receiver {
        /**
         * Holds any exception from the receiver thread, including its AssertionErrors, which would
         * otherwise not fail the test. The tests assert it stays null.
         */
        final AtomicReference<Throwable> fault = new AtomicReference<>();
        /**
         * Written by the receiver thread and read by the test after close has joined that thread.
         */
        final List<Integer> blockNumbers = new ArrayList<>();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        /**
         * Volatile because the receiver thread sets it and the test thread reads it.
         */
        volatile String fileName;
        volatile String fileInfo;
        /**
         * Set by the test before the app connects; the thread reads it only after the first 'd'.
         */
        volatile boolean dropsFileNameAnswer;
        private final ServerSocket server;
        private final Thread thread;

        private final String ending;

        Receiver(String ending) throws IOException {
            this.ending = ending;
            server = new ServerSocket();
            // Lets the next test bind 8899 again right after the previous Receiver closed it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8899));
            // If the app never connects within 10 s, accept throws and the timeout lands in fault.
            server.setSoTimeout(10000);
            thread = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    // A stalled app makes the next read throw after 10 s instead of hanging the
                    // thread.
                    socket.setSoTimeout(10000);
                    receive(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
                } catch (Throwable e) {
                    // Catches Throwable so that AssertionError is caught as well.
                    fault.set(e);
                }
            }, "ymodem-receiver");
            thread.start();
        }

        private void receive(DataInputStream in, OutputStream out) throws IOException {
            if (in.readByte() != 'd') {
                throw new AssertionError("the app did not ask for the download mode");
            }
            write(out, "Waiting...".getBytes(StandardCharsets.US_ASCII));
            // Block 0 must carry number 0 with complement 0xFF.
            byte[] header = block(in, nextHead(in), 0);
            if (dropsFileNameAnswer) {
                // The first block 0 got no answer; the app's resend replaces it. Both must be
                // valid.
                header = block(in, nextHead(in), 0);
            }
            // Block 0 holds the name, a NUL, the info text, a NUL, then zero padding.
            int nul = indexOf(header, (byte) 0);
            fileName = new String(header, 0, nul, StandardCharsets.UTF_8);
            // The info text runs from after the first NUL to the second. If there is no second
            // NUL, indexOf gives -1, the length turns negative, and the exception ends up in
            // fault.
            fileInfo = new String(header, nul + 1, indexOf(header, nul + 1, (byte) 0) - nul - 1, StandardCharsets.UTF_8);
            write(out, ACK, C);
            int expected = 1;
            byte head;
            while ((head = nextHead(in)) != EOT) {
                // Block numbers wrap modulo 256, so the 256th data block is expected to carry 0.
                data.write(block(in, head, expected & 0xff));
                blockNumbers.add(expected++);
                write(out, ACK);
            }
            // One ACK for the single EOT.
            write(out, ACK);
            byte[] end = block(in, nextHead(in), 0);
            // A 1024-byte closing block would also fail this check, because only 128 zero bytes
            // match.
            if (!Arrays.equals(new byte[128], end)) {
                throw new AssertionError("the closing block is not an empty block 0");
            }
            // The app reads this text as the device's verdict.
            write(out, ending.getBytes(StandardCharsets.US_ASCII));
        }

        /** The next packet head, past any "d" the app still sends while it says hello. */
        private static byte nextHead(DataInputStream in) throws IOException {
            byte b;
            do {
                // readByte throws EOFException if the app closes the socket.
                b = in.readByte();
            } while (b == 'd');
            return b;
        }

        private static byte[] block(DataInputStream in, byte head, int number) throws IOException {
            if (head != SOH && head != STX) {
                throw new AssertionError("not a block: " + head);
            }
            // The block number, then its ones' complement; block 1 must come as 0x01 0xFE.
            int seq = in.readUnsignedByte();
            int complement = in.readUnsignedByte();
            byte[] payload = new byte[head == STX ? 1024 : 128];
            in.readFully(payload);
            // The CRC follows the payload high byte first, which matches readUnsignedShort's
            // big-endian order.
            int crc = in.readUnsignedShort();
            if (seq != number || complement != (~number & 0xff) || crc != crc16(payload)) {
                throw new AssertionError("bad block " + seq + "/" + complement + "/" + crc + ", expected " + number);
            }
            return payload;
        }

        /** CRC-16/XMODEM: polynomial 0x1021, initial 0, no reflection. */
        private static int crc16(byte[] bytes) {
            int crc = 0;
            for (byte b : bytes) {
                for (int i = 7; i >= 0; i--) {
                    // Each byte is fed into the register most significant bit first.
                    boolean bit = ((b >> i) & 1) == 1;
                    boolean top = (crc & 0x8000) != 0;
                    crc = (crc << 1) & 0xffff;
                    // The polynomial is applied when the bit shifted out of the register differs
                    // from the incoming data bit.
                    if (top ^ bit) {
                        crc ^= 0x1021;
                    }
                }
            }
            // An empty array leaves 0.
            return crc;
        }

        private static void write(OutputStream out, byte... bytes) throws IOException {
            out.write(bytes);
            // Flushes so each answer leaves at once; the app waits for it before sending more.
            out.flush();
        }

        private static int indexOf(byte[] bytes, byte value) {
            return indexOf(bytes, 0, value);
        }

        private static int indexOf(byte[] bytes, int from, byte value) {
            for (int i = from; i < bytes.length; i++) {
                if (bytes[i] == value) {
                    return i;
                }
            }
            // Returns -1 when the value is not found.
            return -1;
        }

        /** What the data blocks carried, less the 0x1A padding after the length block 0 gave. */
        byte[] file() {
            // The length is the text before the first space of the block 0 info.
            int length = Integer.parseInt(fileInfo.substring(0, fileInfo.indexOf(' ')));
            byte[] all = data.toByteArray();
            // In the first test 2148 bytes came in 1024 + 1024 + 128 = 2176 bytes of blocks, so
            // bytes 2148 to 2175 must all be 0x1A.
            for (int i = length; i < all.length; i++) {
                if (all[i] != 0x1A) {
                    throw new AssertionError("padding byte " + i + " is " + all[i]);
                }
            }
            return Arrays.copyOf(all, length);
        }

        void close() throws Exception {
            // Closing the server also ends an accept still waiting, so the thread can finish.
            server.close();
            // After the join, the fields the thread wrote can be read.
            thread.join(10000);
        }
    }
}
