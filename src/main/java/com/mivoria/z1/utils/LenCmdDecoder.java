/*
 * Cuts a Netty byte stream into frames that begin with a two-byte length, read through BytesUtil's
 * hex conversion. The frame size is that value plus the two header bytes and must lie between 5
 * and 1024. A header outside that range makes the decoder drop one byte and try again from the
 * next. A partial frame stays unread until more bytes arrive, and each complete frame is passed on
 * as a byte array without its header.
 */
package com.mivoria.z1.utils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class LenCmdDecoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        if (in.readableBytes() < 2) {
            return;
        }
        in.markReaderIndex();
        byte[] lenBytes = new byte[2];
        lenBytes[0] = in.readByte();
        lenBytes[1] = in.readByte();
        int contentLen = BytesUtil.hexToInt(BytesUtil.bytesToHexString(lenBytes));
        // Example: a header value of 10 gives a 12-byte frame whose last 10 bytes are the payload.
        contentLen += 2;
        // invalid length: drop one byte and resync
        if (contentLen > 1024 || contentLen < 5){
            in.resetReaderIndex();
            in.readByte();
            LogUtils.INSTANCE.i("LenCmdDecoder========","LenCmdDecoder decode()" + BytesUtil.bytesToHexString(lenBytes));
            return;
        }
        // The two header bytes have already been read here, so they are added back before the
        // comparison with the frame size.
        if (in.readableBytes() + 2 < contentLen) {
            in.resetReaderIndex();
            return;
        }

        // After rewinding, skipping the whole frame consumes it from the stream, and the slice
        // just behind the reader index covers exactly that frame.
        in.resetReaderIndex();
        in.skipBytes(contentLen);
        ByteBuf atomSlice = in.slice(in.readerIndex() - contentLen, contentLen);
        atomSlice.retain();
        byte[] bytes = new byte[contentLen];
        byte[] toBytes = new byte[bytes.length - 2];
        atomSlice.readBytes(bytes);
        atomSlice.release();
        // Drops the two header bytes and keeps only the payload.
        System.arraycopy(bytes,2,toBytes,0,toBytes.length);
        String hexStr = BytesUtil.bytesToHexString(toBytes);
        LogUtils.INSTANCE.i("LenCmdDecoder 收到数据命令： ", hexStr);
        out.add(toBytes);

    }


}
