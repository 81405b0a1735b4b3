/*
 * Splits incoming text into top-level JSON objects and arrays by counting brackets outside double
 * quotes. Each decode reads every readable byte as text in the platform default charset and splits
 * it. Balanced pieces go downstream as Strings, while an unbalanced piece makes the decoder rewind
 * so that its bytes stay in the buffer and are read again with the next data. Text whose first
 * non-whitespace character is neither '{' nor '[' is read and dropped.
 */
package com.mivoria.z1.utils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.ArrayList;
import java.util.List;

public class MessageDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out)  {
        // 标记一下当前的readIndex的位置
        in.markReaderIndex();

        LogUtils.INSTANCE.d("收到消息","收到消息：MessageDecoder开始解析...");

        int readableCount = in.readableBytes();
        byte[] dataBytes = new byte[readableCount];
        in.readBytes(dataBytes);

        // Decoded with the platform default charset, the same charset getBytes uses below to
        // measure a leftover piece.
        String readMsg = new String(dataBytes);

        List<String> jsonStrList = split(readMsg);
        if (jsonStrList == null){
            return;
        }

        // 完整的消息交给下游；不完整的部分留在缓冲区，等待后续数据拼接
        for (String jsonStr: jsonStrList){
            if (isComplete(jsonStr)){
                out.add(jsonStr);
            }else{
                int jsonStrLen = jsonStr.getBytes().length;
                in.resetReaderIndex();
                // Example: with 30 readable bytes and an 8-byte leftover, the index goes back to
                // the mark and skips 22 bytes, leaving the 8 bytes for the next call.
                in.skipBytes(readableCount - jsonStrLen);
            }
        }

    }

    /**
     * 这里的split逻辑不会去控制readIndex的下标，只会尽量返回列表中match到的情况。
     */
    public List<String> split(String msg){
        // For the text {"a":1} [2] this returns the two pieces {"a":1} and [2]; for {"a":1}{"b"
        // the unclosed {"b" comes back as the last piece. Blank text gives an empty list, and text
        // that does not start with '{' or '[' gives null.
        int start = 0;
        while (start < msg.length() && Character.isWhitespace(msg.charAt(start))){
            start++;
        }
        if (start == msg.length()){
            return new ArrayList<>();
        }
        char topJsonTag = msg.charAt(start);
        if (topJsonTag != '{' && topJsonTag !='['){
            return null;
        }
        int brackLevel = 0;
        List<String> result = new ArrayList<>(3);
        int checkIndex = start;
        int lastIndex = checkIndex;
        boolean insertContentFlag = false;
        while (checkIndex < msg.length()){
            char curChar = msg.charAt(checkIndex);
            if (!insertContentFlag){
                switch (curChar){
                    case '{':
                    case '[':
                        brackLevel++;
                        break;
                    case '}':
                    case ']':
                        brackLevel--;
                        break;
                }
            }

            if (curChar == '"'){
                insertContentFlag = !insertContentFlag;
            }

            // Whitespace between pieces is skipped, but any other character at level zero becomes
            // a piece of its own.
            if (brackLevel == 0){
                if (!Character.isWhitespace(curChar)){
                    result.add(msg.substring(lastIndex,checkIndex+1));
                }
                lastIndex = checkIndex+1;
            }

            checkIndex++;
        }

        // An unclosed tail is returned as well, so that decode can keep its bytes in the buffer.
        if (lastIndex != msg.length()){
            result.add(msg.substring(lastIndex));
        }

        return result;
    }

    /**
     * Recounts the brackets outside quotes; a result of zero means the piece is balanced.
     */
    private boolean isComplete(String jsonStr) {
        int level = 0;
        boolean inContent = false;
        for (char c : jsonStr.toCharArray()) {
            if (c == '"') {
                inContent = !inContent;
            } else if (!inContent && (c == '{' || c == '[')) {
                level++;
            } else if (!inContent && (c == '}' || c == ']')) {
                level--;
            }
        }
        return level == 0;
    }

    /**
     * Rewinds to the mark, logs all readable bytes as text and rewinds again, so the reader index
     * ends at the mark.
     */
    private void debugReadableMessage(ByteBuf in) {
        in.resetReaderIndex();
        byte[] bytes = new byte[in.readableBytes()];
        in.readBytes(bytes);
        LogUtils.INSTANCE.d("可读取消息：byte:{}",new String(bytes));
        in.resetReaderIndex();
    }
}
