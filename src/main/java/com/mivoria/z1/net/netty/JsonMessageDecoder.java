/*
 * Turns a TCP byte stream of back-to-back JSON objects or arrays into separate trimmed strings.
 * Each decode call reads all readable bytes, puts any unfinished tail saved in lastMsg from the
 * previous call in front, and lets split cut out complete top-level values by counting bracket
 * depth. The unfinished remainder goes back into lastMsg, so the instance holds per-connection
 * state; NettyClient builds a new decoder for each channel.
 */
package com.mivoria.z1.net.netty;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.List;

public class JsonMessageDecoder extends ByteToMessageDecoder {

    private String lastMsg = "";

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        in.markReaderIndex();
        // All readable bytes are consumed except an incomplete trailing character, which the base
        // decoder keeps for the next call; other partial data survives only through lastMsg. The
        // bytes are decoded with the platform default charset.
        int size = in.readableBytes();
        byte[] raw = new byte[size];
        in.readBytes(raw);
        CharsetDecoder charsetDecoder = Charset.defaultCharset().newDecoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        ByteBuffer bytes = ByteBuffer.wrap(raw);
        CharBuffer chars = CharBuffer.allocate((int) Math.ceil(size * (double) charsetDecoder.maxCharsPerByte()) + 1);
        charsetDecoder.decode(bytes, chars, false);
        in.readerIndex(in.readerIndex() - bytes.remaining());
        chars.flip();
        String text = chars.toString();
        if (!lastMsg.isEmpty()) {
            text = lastMsg + text;
            lastMsg = "";
        }
        JsonSplitRet jsonSplitRet = split(text);
        // Null means the text was empty or, after leading whitespace, did not start with '{' or
        // '['; those bytes are already read and lastMsg already cleared, so that text is dropped.
        if (jsonSplitRet == null) {
            return;
        }

        List<String> messages = jsonSplitRet.getMessages();
        for (String message : messages) {
            // Whitespace between values reaches depth 0 on its own and comes back as a separate
            // message, which trimming and the empty check throw away.
            String trim = message.trim();
            if (trim.length() == 0) {
                continue;
            }
            out.add(trim);
        }
    }

    public JsonSplitRet split(String content) {
        int start = 0;
        while (start < content.length() && Character.isWhitespace(content.charAt(start))) {
            start++;
        }
        content = content.substring(start);
        if (content.length() == 0) {
            return null;
        }
        if (content.charAt(0) != '{' && content.charAt(0) != '[') {
            return null;
        }
        StringBuilder tail = new StringBuilder();
        JsonSplitRet ret = new JsonSplitRet();
        int depth = 0;
        boolean inString = false;
        boolean escaped = false;
        int messageStart = 0;
        // Example: for {"a":1}{"b":[2]}{"c" depth returns to 0 at index 6 and 15, giving two
        // messages; the last part never closes, so messageStart stays 16.
        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);
            tail.append(c);
            // 括号只在引号外计入深度
            if (!inString) {
                if (c == '{') {
                    depth++;
                } else if (c == '}') {
                    depth--;
                } else if (c == '[') {
                    depth++;
                } else if (c == ']') {
                    depth--;
                }
            }
            if (escaped) {
                escaped = false;
            } else if (inString && c == '\\') {
                escaped = true;
            } else if (c == '"') {
                inString = !inString;
            }
            if (depth == 0) {
                String substring = content.substring(messageStart, i + 1);
                ret.getMessages().add(substring);
                tail.delete(0, tail.length());
                messageStart = i + 1;
            }
        }
        // 未闭合的剩余部分留到下次拼接
        if (messageStart != content.length()) {
            ret.setBreakIndex(messageStart);
            lastMsg = tail.toString();
        }
        return ret;
    }

    @SuppressWarnings("unused")
    private void debugReadableMessage(ByteBuf in) {
        in.resetReaderIndex();
        byte[] m_byte = new byte[in.readableBytes()];
        in.readBytes(m_byte);
        in.resetReaderIndex();
    }

    /**
     * Result of one split: the complete values found and, when text is left over, the index where
     * that unfinished tail starts (null otherwise).
     */
    class JsonSplitRet {

        List<String> messages = new ArrayList<>(3);

        private Integer breakIndex;

        public List<String> getMessages() {
            return messages == null ? new ArrayList<>() : messages;
        }

        public void setMessages(List<String> messages) {
            this.messages = messages;
        }

        public Integer getBreakIndex() {
            return breakIndex;
        }

        public void setBreakIndex(Integer breakIndex) {
            this.breakIndex = breakIndex;
        }
    }
}
