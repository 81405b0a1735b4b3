/*
 * Checks that JsonMessageDecoder cuts a byte stream into whole JSON values, wherever the read
 * boundaries fall. Each test writes reads into an EmbeddedChannel holding only the decoder, then
 * drains what it passed on and compares it with the expected texts. Every decoded value must
 * therefore be a String equal to its source text, with the whitespace between values dropped.
 */
package com.mivoria.z1.net.netty;

import static org.junit.Assert.assertEquals;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The decoder as NettyClient puts it in each channel's pipeline, fed one read at a time. */
@RunWith(RobolectricTestRunner.class)
public class JsonMessageDecoderTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh channel and decoder with
     * nothing buffered.
     */
    private final EmbeddedChannel channel = new EmbeddedChannel(new JsonMessageDecoder());

    @Test
    public void splitsBackToBackValuesOfOneRead() {
        String online = "{\"type\":\"online\",\"context\":{\"isOnline\":\"1\"}}";
        // Braces and brackets inside a string value must not count toward nesting.
        String bracketsInText = "{\"cmdType\":\"chatMessage\",\"text\":\"a} b] {c\"}";
        String array = "[1,{\"x\":[2,3]}]";

        // Three values in one read, the last an array, with a newline and a space before it.
        read(online + bracketsInText + "\n " + array);

        assertEquals(Arrays.asList(online, bracketsInText, array), decoded());
    }

    @Test
    public void joinsAValueSplitAcrossTwoReads() {
        String status = "{\"type\":\"status_changed\",\"context\":{\"deviceId\":\"d1\"}}";
        String heartbeat = "{\"type\":\"heartbeat\"}";

        read(status.substring(0, 20));
        assertEquals(Collections.emptyList(), decoded());
        // The first 9 characters of heartbeat end just inside the opening quote of its value, so
        // only status is complete after this read.
        read(status.substring(20) + heartbeat.substring(0, 9));
        assertEquals(Collections.singletonList(status), decoded());
        read(heartbeat.substring(9));
        assertEquals(Collections.singletonList(heartbeat), decoded());
    }

    @Test
    public void keepsValuesOfAReadThatStartsWithTheNewlineAfterTheLastValue() {
        String online = "{\"type\":\"online\",\"context\":{\"isOnline\":\"1\"}}";
        String heartbeat = "{\"type\":\"heartbeat\"}";
        String status = "{\"type\":\"status_changed\",\"context\":{\"deviceId\":\"d1\"}}";

        read(online);
        assertEquals(Collections.singletonList(online), decoded());
        // A read that opens with the newline ending the previous value must not lose the values
        // after it.
        read("\n" + heartbeat + "\n" + status);
        assertEquals(Arrays.asList(heartbeat, status), decoded());
    }

    @Test
    public void joinsAChineseCharacterSplitAcrossTwoReads() {
        String chat = "{\"cmdType\":\"chatMessage\",\"reply\":\"客厅的灯已打开\"}";
        byte[] bytes = chat.getBytes(StandardCharsets.UTF_8);
        // One byte into the three bytes of 灯.
        int cut = chat.substring(0, chat.indexOf('灯')).getBytes(StandardCharsets.UTF_8).length + 1;

        // Raw bytes are written, so the first read ends partway through the character; the decoder
        // has to hold the bytes until the rest arrives rather than decode each read on its own.
        channel.writeInbound(Unpooled.copiedBuffer(bytes, 0, cut));
        assertEquals(Collections.emptyList(), decoded());
        channel.writeInbound(Unpooled.copiedBuffer(bytes, cut, bytes.length - cut));
        assertEquals(Collections.singletonList(chat), decoded());
    }

    private void read(String text) {
        channel.writeInbound(Unpooled.copiedBuffer(text, StandardCharsets.UTF_8));
    }

    private List<Object> decoded() {
        List<Object> out = new ArrayList<>();
        Object message;
        // readInbound returns null once the queue is empty, so each call gives only what was
        // decoded since the last.
        while ((message = channel.readInbound()) != null) {
            out.add(message);
        }
        return out;
    }
}
