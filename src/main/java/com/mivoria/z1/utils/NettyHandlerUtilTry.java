/*
 * Opens a Netty TCP client to a host given at init on a fixed port and passes every received chunk
 * to a YModem instance. While it waits for the peer to answer, it keeps sending a one-byte probe.
 * initNetty stores the host and the YModem in static fields and builds the Bootstrap only once;
 * later calls just reconnect through doConnect. Each new channel gets a fresh handler kept in the
 * static mDemoClientHandler, so sendBleMsg2Server and closeCtx act on the latest channel's
 * context. Probing stops when channelRead sees "Waiting", and connect failures and disconnects are
 * posted on EventBus as SolidUpEvent.
 */
package com.mivoria.z1.utils;

import cn.hutool.core.util.HexUtil;

import com.mivoria.z1.database.entity.SolidUpEvent;
import com.mivoria.z1.tcpudp.ymodem.YModem;

import de.greenrobot.event.EventBus;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

public class NettyHandlerUtilTry extends ChannelInboundHandlerAdapter {
    /**
     * Set only in channelActive, so getCtx returns null until the connection is up;
     * sendBleMsg2Server's catch absorbs the exception a send would raise before then.
     */
    private ChannelHandlerContext mCtx;

    /**
     * Replaced in initChannel for every new channel; the static entry points read whichever
     * handler was created last.
     */
    private static NettyHandlerUtilTry mDemoClientHandler;
    private static Channel channel;
    private static Bootstrap bootstrap;
    /**
     * Last payload decoded as UTF-8 with "}{" replaced by ",", overwritten on every read.
     */
    public static String RECEIVE_FROM_SEVICE;
    /**
     * Volatile because channelRead clears it on the event loop thread while the probe thread from
     * channelActive polls it.
     */
    volatile boolean isFirst = true;
    private static String host = "";
    private static int port = 8899;

    private static YModem mYModem;

    /**
     * Probe round counter; it returns to 0 only after the loop finishes and "a" is sent, so an
     * early return leaves it mid-count.
     */
    private int i = 0;

    /**
     * On later calls the new host and YModem still apply, because doConnect reads the static host
     * each time and the existing bootstrap and event loop group are reused.
     */
    public static void initNetty(YModem yModem, String ipHost) {
        host = ipHost;
        mYModem = yModem;
        if (bootstrap != null) {
            doConnect();
            return;
        }
        NioEventLoopGroup group = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(group).channel(NioSocketChannel.class).option(ChannelOption.TCP_NODELAY, true).handler(new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) throws Exception {
                // The resulting WRITER_IDLE events reach userEventTriggered, which takes no action
                // on them.
                ch.pipeline().addLast(new IdleStateHandler(0, 10, 0));// 10s之内没有发送数据时触发写空闲事件
                // A new instance per channel is needed because the handler holds per-connection
                // state (mCtx, isFirst, i).
                mDemoClientHandler = new NettyHandlerUtilTry();
                ch.pipeline().addLast(mDemoClientHandler);
            }
        });
        doConnect();
    }

    /**
     * The listener runs on the event loop thread once the attempt ends; on failure nothing
     * reconnects here, so a caller has to call initNetty again.
     */
    private static void doConnect() {
        //连接服务器 connect是异步的所以需要addListener来监听是否建立成功
        bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture futureListener) throws Exception {
                if (futureListener.isSuccess()) {
                    channel = futureListener.channel();
                    LogUtils.INSTANCE.i("nettyUtil", "Connect to server successfully!");
                } else {
                    LogUtils.INSTANCE.i("nettyUtil", "Failed to connect to server, try connect after 5s");
                    EventBus.getDefault().post(new SolidUpEvent("连接失败"));
                }
            }
        });//连接监听器
    }

    /**
     * 向服务器发送消息
     *
     * @param ctxBuffer
     */
    public static void sendBleMsg2Server(byte[] ctxBuffer) {//发送消息
        // Logs the payload as hex before the null check, so sends with no handler still appear in
        // the log.
        LogUtils.INSTANCE.i("nettyUtil", "NettyManager sendBleMsg2Server() " + HexUtil.encodeHexStr(ctxBuffer));
        if (mDemoClientHandler == null) {
            return;
        }
        try {
            ChannelHandlerContext ctx = mDemoClientHandler.getCtx();
            // The buffer is sized exactly to the payload; writeAndFlush hands it to Netty, which
            // releases it after writing.
            ByteBuf buffer = ctx.alloc().buffer(ctxBuffer.length);
            buffer.writeBytes(ctxBuffer);
            ctx.writeAndFlush(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeCtx() {
        if (mDemoClientHandler == null) {
            return;
        }
        ChannelHandlerContext ctx = mDemoClientHandler.getCtx();
        if (ctx != null) {
            ctx.close();
        }
    }

    public ChannelHandlerContext getCtx() {
        return mCtx;
    }

    /**
     * 在连接建立时触发事件
     *
     * @param ctx
     * @throws Exception
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        // mCtx must be set before the thread starts, since each probe send reaches it through the
        // static handler.
        mCtx = ctx;
        super.channelActive(ctx);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no "Waiting" reply, "d" is sent 200 times at 100 ms gaps, about 20 seconds,
                // then "a" once; an interrupted sleep is ignored and only shortens that round.
                while (i < 200) {
                    if (!isFirst) {
                        return;
                    }
                    sendBleMsg2Server("d".getBytes());
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    i++;
                }
                // If "Waiting" arrives after the last round but before this check, "a" is skipped.
                if (isFirst) {
                    byte[] bytes = "a".getBytes();
                    sendBleMsg2Server(bytes);
                    i = 0;
                }
            }
        }).start();
    }

    /**
     * 客户端主动断开服务器的链接关闭socket
     *
     * @param ctx
     * @throws Exception
     */

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // Closing the context and posting the disconnect event happen on every channel loss,
        // whether local or remote.
        super.channelInactive(ctx);
        ctx.close();
        LogUtils.INSTANCE.i("nettyUtil", "链接关闭的方法");
        EventBus.getDefault().post(new SolidUpEvent("连接断开"));
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // No decoder is in this pipeline, so msg is the raw ByteBuf; it is released right after
        // copying because this handler consumes it and never forwards it.
        ByteBuf buf = (ByteBuf) msg;
        byte[] receiveData = new byte[buf.readableBytes()];
        buf.readBytes(receiveData);
        buf.release();

        RECEIVE_FROM_SEVICE = new String(receiveData, "UTF-8").replace("}{", ",");
        LogUtils.INSTANCE.i("nettyUtil", "NettyHandlerUtil channelRead()" + RECEIVE_FROM_SEVICE);
        // Once cleared, isFirst stays false for this handler, so the probe thread stops at its
        // next check.
        if (RECEIVE_FROM_SEVICE.indexOf("Waiting") != -1) {
            LogUtils.INSTANCE.i("nettyUtil", "NettyHandlerUtil channelRead()" + "存在包含关系，因为返回的值不等于-1");

            isFirst = false;
        }
        // YModem gets the raw bytes, not the replaced string.
        mYModem.onReceiveData(receiveData);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            switch (event.state()) {
                case WRITER_IDLE:
                    break;
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // Only logs; the channel is not closed here and the exception goes no further.
        LogUtils.INSTANCE.i("nettyUtil", "异常退出catch到" + cause.getMessage());
    }

}
