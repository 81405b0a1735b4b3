/*
 * A single shared TCP client to a device on port 8899 that carries YModem transfers; every
 * received chunk is handed to the YModem passed to getInstance. onCreate builds the bootstrap once
 * and connects. A failed connect is retried every 5 seconds on the channel's event loop, and an
 * inactive channel reconnects at once, with no flag to stop it. host and mYModem are static and
 * overwritten by each getInstance call. Received text is also published in
 * NettyHandlerUtilTry.RECEIVE_FROM_SEVICE.
 */
package com.mivoria.z1.tcpudp;

import com.mivoria.z1.tcpudp.ymodem.YModem;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.NettyHandlerUtilTry;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.group.ChannelGroup;
import io.netty.channel.group.DefaultChannelGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.GlobalEventExecutor;

import java.util.concurrent.TimeUnit;

/**
 * Netty 对于Socket 连接的封装和自定义处理Handler
 * DESC:写一个物联通用的，用于设备升级的Netty客户端
 */
public class NettyManagerSolid {

    private Bootstrap mBootstrap;
    private static Channel channel;
    private NioEventLoopGroup mGroup;
    private static NettyManagerSolid nettyManager;
    public static final ChannelGroup channelGroup = new DefaultChannelGroup(GlobalEventExecutor.INSTANCE);
    protected static String TAG = "NettyManagerSolid";

    private static String host;
    private static int port = 8899;

    private static NettyClientHandler mNettyClientHandler;

    /**
     * waitCount is never reset, so the 30 × 100 ms = 3 s wait in channelActive happens only on
     * this manager's first activation.
     */
    private int waitCount = 0;

    private static YModem mYModem;

    // 单例模式
    public static NettyManagerSolid getInstance(String deviceIp, YModem ymodem) {
        // Host and YModem are replaced even when the instance already exists, so later reconnects
        // and received data use the newest values.
        host = deviceIp;
        mYModem = ymodem;
        if (nettyManager == null) {
            synchronized (NettyManagerSolid.class) {
                // The second check inside the lock stops two racing threads from both creating and
                // connecting a manager.
                if (nettyManager == null) {
                    nettyManager = new NettyManagerSolid();
                    nettyManager.onCreate();
                }
            }
        }
        return nettyManager;
    }


    private INettyReadDataListener mReadDataListener;

    /**
     * 设置读取数据的监听
     *
     * @param readDataListener
     */
    public void setReadDataListener(INettyReadDataListener readDataListener) {
        this.mReadDataListener = readDataListener;
    }

    private void onCreate() {
        mGroup = new NioEventLoopGroup();
        mBootstrap = new Bootstrap();
        mBootstrap.group(mGroup).channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        // The arguments (0, 30, 0) enable only writer-idle detection, at 30
                        // seconds.
                        ch.pipeline().addLast(new IdleStateHandler(0, 30, 0));
                        mNettyClientHandler = new NettyClientHandler();
                        ch.pipeline().addLast(mNettyClientHandler);
                    }
                });
        // The connection starts as soon as the singleton is built, before the caller can set a
        // read listener.
        doConnect();
    }

    /**
     * Netty 实例化完成，连接服务器
     */
    protected void doConnect() {
        // 连接服务器
        ChannelFuture connect = mBootstrap.connect(host, port);
        connect.addListener(new ChannelFutureListener() {

            @Override
            public void operationComplete(ChannelFuture futureListener) throws Exception {
                if (futureListener.isSuccess()) {
                    channel = futureListener.channel();
                    LogUtils.INSTANCE.i(TAG, "Connect to server successfully!");
                } else {
                    LogUtils.INSTANCE.i(TAG, "Failed to connect to server, try connect after 5s");

                    // The retry is scheduled on the failed channel's event loop, which belongs to
                    // mGroup. Retries repeat every 5 s until a connect succeeds.
                    futureListener.channel().eventLoop().schedule(new Runnable() {
                        @Override
                        public void run() {
                            doConnect();
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * Netty在客户端的自定义Handler
     */
    private class NettyClientHandler extends ChannelInboundHandlerAdapter {

        private ChannelHandlerContext mCtx;

        private long last_send_time = 0;

        public ChannelHandlerContext getCtx() {
            return mCtx;
        }

        /**
         * 心跳事件
         */
        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
            // Idle events are received but no state triggers any action.
            if (evt instanceof IdleStateEvent) {
                IdleStateEvent event = (IdleStateEvent) evt;
                switch (event.state()) {
                    case READER_IDLE:
                        break;
                    case WRITER_IDLE:
                        break;
                    case ALL_IDLE:
                        break;
                }
            }
        }

        /**
         * 激活成功
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            mCtx = ctx; // 获得Netty的ctx --可以通过mCtx发送数据到服务器端
            try {
                super.channelActive(ctx);
                LogUtils.INSTANCE.i(TAG, "Netty通道已经激活成功" + mCtx.channel().remoteAddress());
                // The loop sleeps up to 30 × 100 ms before channelActive returns, and only while
                // waitCount is below 30.
                while (waitCount < 30) {
                    waitCount++;
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                LogUtils.INSTANCE.i(TAG, "激活netty连接失败");
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // Reconnects unconditionally, whether the device or this side closed the channel.
            ctx.close(); // 关闭掉Netty连接，进行重连
            LogUtils.INSTANCE.i(TAG, "链接关闭的方法");
            doConnect(); // 服务器关闭，进行重连
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            ByteBuf buf = (ByteBuf) msg;
            // Copies every readable byte, so one read yields one chunk exactly as received.
            byte[] req = new byte[buf.readableBytes()];
            buf.readBytes(req);
            buf.release();
            // The bytes are decoded as GBK and "}{" becomes ",", so back-to-back objects like
            // {"a":1}{"b":2} are stored as {"a":1,"b":2}.
            NettyHandlerUtilTry.RECEIVE_FROM_SEVICE = new String(req, "GBK").replace("}{", ",");

            // The raw bytes, not the decoded string, go to mYModem, which is whichever YModem the
            // latest getInstance call supplied.
            LogUtils.INSTANCE.i(TAG, "NettyHandlerUtil channelRead()"
                    + NettyHandlerUtilTry.RECEIVE_FROM_SEVICE);
            // 交给YModem处理接收到的回复
            mYModem.onReceiveData(req);
        }


        /**
         * 异常捕获
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            LogUtils.INSTANCE.i(TAG, "Netty异常退出catch到");
            // Closing here leads to channelInactive, which reconnects straight away.
            ctx.close();
        }
    }

}
