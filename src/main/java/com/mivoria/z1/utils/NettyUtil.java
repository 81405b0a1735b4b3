/*
 * Connects a Netty TCP client to a fixed server, sends a hex-encoded session frame as soon as the
 * connection is active, and turns JSON messages from the server into EventBus events. Every call
 * to initNetty builds a new event loop group and bootstrap, then blocks until the connect attempt
 * finishes. In the pipeline, the stream is split into whole JSON objects before channelRead sees
 * it. On any exception the handler closes the channel, shuts down its group and calls initNetty
 * again, so recovery is a full rebuild.
 */
package com.mivoria.z1.utils;

import com.alibaba.fastjson.JSON;
import com.mivoria.z1.database.entity.NettyEntity;
import com.mivoria.z1.database.entity.SecondEvent;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.json.JsonObjectDecoder;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

public class NettyUtil extends ChannelInboundHandlerAdapter {
    private ChannelHandlerContext mCtx;

    private static boolean isSendSessionId = false;
    private static NettyUtil mDemoClientHandler;
    public static String RECEIVE_FROM_SEVICE;
    /**
     * Built once when the handler is created: the saved sessionId sits between a fixed hex prefix
     * and suffix, so an id saved later only applies to the next connection's handler.
     */
    private String seesion = "161a20" + SharedpreferencesUtil.get("sessionId", null) + "08";

    public NettyUtil() {
    }

    public ChannelHandlerContext getCtx() {
        return mCtx;
    }

    public static void initNetty() {
        isSendSessionId = true;
        NioEventLoopGroup group = new NioEventLoopGroup();
        Bootstrap b = new Bootstrap();
        b.group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // All three timeouts are 0, which disables idle detection, so the WRITER_IDLE
                // branch below gets no events from this handler.
                ch.pipeline().addLast(new IdleStateHandler(0, 0, 0));// 空闲检测全部关闭
                // Emits one ByteBuf per complete top-level JSON object, so channelRead always gets
                // a whole object to parse.
                ch.pipeline().addLast(new JsonObjectDecoder());
                mDemoClientHandler = new NettyUtil();
                ch.pipeline().addLast(mDemoClientHandler);
            }
        });
        // await returns whether the connect succeeded or failed; the result is not checked, so a
        // failed attempt just returns.
        ChannelFuture f = b.connect("203.0.113.10", 25533);
        try {
            f.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userEventTriggered(final ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                case WRITER_IDLE:
                    LogUtils.INSTANCE.i("nettyUtil", "NettyUtil WRITER_IDLE");
                    break;
            }
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        mCtx = ctx;
        LogUtils.INSTANCE.i("nettyUtil", "DemoClientHandler channelActive()");
        // The hex string becomes raw bytes, and the session frame goes out before the event passes
        // down the pipeline.
        byte[] bytes = BytesUtil.hexStringToBytes(seesion);
        ByteBuf buffer = ctx.alloc().buffer(bytes.length);
        buffer.writeBytes(bytes);
        ctx.writeAndFlush(buffer);
        isSendSessionId = false;
        super.channelActive(ctx);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        ByteBuf buf = (ByteBuf) msg;
        byte[] receiveData = new byte[buf.readableBytes()];
        buf.readBytes(receiveData);
        buf.release();
        RECEIVE_FROM_SEVICE = new String(receiveData, "UTF-8").replace("}{", ",");
        LogUtils.INSTANCE.i("nettyUtil", "NettyUtil channelRead()" + RECEIVE_FROM_SEVICE);
        // The cmdType checks put the constant first, so a missing cmdType matches no branch
        // instead of throwing.
        NettyEntity nettyEntity = JSON.parseObject(RECEIVE_FROM_SEVICE, NettyEntity.class);
        // authAgree posts the authInfrared value, studySuccess posts a fixed message, airStatus
        // posts the full JSON text; other command types are ignored.
        if ("authAgree".equals(nettyEntity.getCmdType())) {
            EventBus.getDefault().post(new NettyEntity(nettyEntity.getAuthInfrared()));
        }
        if ("studySuccess".equals(nettyEntity.getCmdType())){
            EventBus.getDefault().post(new SecondEvent("学习成功"));
        }
        if ("airStatus".equals(nettyEntity.getCmdType())){
            EventBus.getDefault().post(new SecondEvent(RECEIVE_FROM_SEVICE));
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {

        System.out.println("异常退出catch到");
        ctx.close();
        // parent() is the group built in the initNetty call that made this channel; shutting it
        // down frees its threads before initNetty creates a new group.
        ctx.channel().eventLoop().parent().shutdownGracefully();
        initNetty();
    }
}
