/*
 * Keeps a TCP connection from the app to a device at a given IP on port 8899, so other code can
 * push hex-encoded commands to it. getInstance stores the host in static state, builds the
 * manager on first use and connects. The pipeline's handler is kept in a static field, which lets the static
 * sendBleMsg2Server and closeCtx reach the live channel context. Connection changes are posted on
 * EventBus as LocalControlEvent and mirrored in Constans.isLocalControl. An inactive channel
 * triggers a reconnect unless closeCtx has cleared isReConn.
 */
package com.mivoria.z1.tcpudp;

import com.mivoria.z1.database.entity.entity4.LocalControlEvent;
import com.mivoria.z1.net.Constans;
import com.mivoria.z1.utils.BytesUtil;
import com.mivoria.z1.utils.LogUtils;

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
import io.netty.util.ReferenceCountUtil;

import java.util.concurrent.TimeUnit;

public class NettyManager {

    private Bootstrap mBootstrap;
    /**
     * This field is static and shared by every instance, so doConnect on a new instance returns
     * early while an earlier connection is still active.
     */
    private static Channel channel;
    private NioEventLoopGroup mGroup;
    private static NettyManager nettyManager;
    protected static String TAG = "NettyManager";
    private int times = 0;

    private static String host;
    private static int port = 8899;

    /**
     * Starts true and only closeCtx sets it false. getInstance sets it back to true, so automatic
     * reconnects resume after the next connect request.
     */
    private static volatile boolean isReConn = true;

    /**
     * Replaced on every channel init, so it refers to the handler of the most recently initialised
     * channel.
     */
    private static NettyClientHandler mNettyClientHandler;

    // 首次调用新建实例，每次调用都连接
    public static NettyManager getInstance(String deviceIp) {
        // doConnect reads this static host at connect time, so a later call also retargets
        // later reconnects.
        host = deviceIp;
        isReConn = true;
        // The first call creates the manager with its event loop group and bootstrap; later
        // calls reuse it.
        if (nettyManager == null) {
            nettyManager = new NettyManager();
        }
        nettyManager.onCreate();
        return nettyManager;
    }

    /***
     * 发送蓝牙数据，透传给Netty
     *
     */
    public static void sendBleMsg2Server(String orderOld) {
        LogUtils.INSTANCE.i(TAG, "NettyManager sendBleMsg2Server()" + orderOld);
        // Before any channel has been initialised there is nothing to write to, so the command is
        // dropped without notice.
        if (mNettyClientHandler == null) {
            return;
        }
        try {
            // The context stays null until channelActive runs; the exception that follows is
            // caught and printed below.
            ChannelHandlerContext ctx = mNettyClientHandler.getCtx();
            byte[] bs = BytesUtil.hexStringToBytes(orderOld);

            // The buffer is sized to exactly the converted byte count, and the bytes are written
            // with no extra framing.
            ByteBuf buf = ctx.alloc().buffer(bs.length);
            buf.writeBytes(bs);
            ctx.writeAndFlush(buf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 断开连接
     */
    public static void closeCtx() {
        // Runs on a new thread so the caller does not wait for the close. isReConn is cleared
        // before close() so the inactive handler sees it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mNettyClientHandler == null) {
                        return;
                    }
                    isReConn = false;
                    mNettyClientHandler.getCtx().close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void onCreate() {
        // Order matters: doConnect uses mBootstrap, which initNetty must create first.
        initNetty();// 初始化Netty连接
        doConnect();// 开始Netty连接
    }

    /**
     * 初始化Netty 启动Socket连接
     */
    private void initNetty() {
        // The guard skips setup when getInstance reuses the existing instance.
        if (mBootstrap != null) {
            return;
        }
        mGroup = new NioEventLoopGroup();
        mBootstrap = new Bootstrap();
        mBootstrap.group(mGroup).channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) throws Exception {
                        // The arguments (0, 30, 0) turn off reader and all-idle detection and fire
                        // a WRITER_IDLE event after 30 seconds without writes.
                        ch.pipeline().addLast(new IdleStateHandler(0, 30, 0));
                        mNettyClientHandler = new NettyClientHandler();
                        ch.pipeline().addLast(mNettyClientHandler);
                    }
                });
    }

    /**
     * 启动Netty连接服务器
     */
    protected void doConnect() {
        if (channel != null && channel.isActive()) {
            return;
        }
        // 连接服务器
        ChannelFuture connect = mBootstrap.connect(host, port);
        connect.addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture futureListener) throws Exception {
                // A failed connect is tried again after 5 s until one succeeds or closeCtx has
                // cleared isReConn.
                if (futureListener.isSuccess()) {
                    // times counts the successful connects of this instance; nothing in this class
                    // reads it.
                    times++;
                    channel = futureListener.channel();
                    LogUtils.INSTANCE.i(TAG, "Connect to server successfully!");

                    // 发送本地连接状态
                    EventBus.getDefault().post(new LocalControlEvent("1"));
                } else if (isReConn) {
                    futureListener.channel().eventLoop().schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (isReConn) {
                                doConnect();
                            }
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            }
        });
    }

    /**
     * ****** Netty在客户端的自定义 Handler 注册事件* ***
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
            // All three idle states break without action, so the 30-second writer-idle events are
            // received but send nothing.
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
         * **** 激活成功
         */
        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            // Stored first so that sendBleMsg2Server and closeCtx can write to and close this
            // connection.
            mCtx = ctx; // 获得Netty的ctx --可以通过mCtx发送数据到服务器端
            try {
                super.channelActive(ctx);
                Constans.isLocalControl = true;
                LogUtils.INSTANCE.i(TAG, "Netty通道已经激活成功" + mCtx.channel().remoteAddress());
            } catch (Exception e) {
                LogUtils.INSTANCE.i(TAG, "激活netty连接失败");
                Constans.isLocalControl = false;
            }
        }

        /***** 读取到数据，不做处理 **/
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ReferenceCountUtil.release(msg);
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            // After this, state "0" is posted and isLocalControl is cleared. Because the static
            // channel is now inactive, the doConnect below passes its early-return check and dials
            // again.
            ctx.close();
            // 发送本地连接状态
            EventBus.getDefault().post(new LocalControlEvent("0"));
            Constans.isLocalControl = false;
            LogUtils.INSTANCE.i(TAG, "链接关闭的方法");
            if (isReConn) {
                doConnect();
            }
        }

        /**
         * 异常捕获
         */
        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            //发送本地连接状态
            EventBus.getDefault().post(new LocalControlEvent("0"));
            Channel channel = ctx.channel();
            if (!channel.isActive()) {
                System.out.println("SimpleClient:" + channel.remoteAddress() + "异常");
            }
            // Closing the context leads to channelInactive, which posts "0" and may reconnect.
            cause.printStackTrace();
            ctx.close();
        }
    }
}
