/*
 * Keeps one long-lived Netty TCP connection, with all state in static fields. getInstance creates
 * the singleton and, on later calls, reruns initNettyMain when the handler has no context or its
 * channel is not active. initNettyMain closes the old context, reads the stored sessionId and
 * optional "host:port" preference, builds a fresh Bootstrap whose pipeline is idle detection,
 * JsonMessageDecoder and the shared message handler, then calls doConnect, which connects on a
 * background thread. Without a sessionId nothing connects.
 */
package com.mivoria.z1.net.netty;

import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.utils.LogUtils;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;

public class NettyClient {
    private static NettyMsgHandlerAdapter nettyHandlerAdapter;
    private static Bootstrap mBootstrap;
    private static NioEventLoopGroup group;
    private static Channel channel;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile NettyClient nettyClient;
    private static String host = "wss.server.example";
    private static int port = 25533;

    /**
     * nettyClient is still null while this runs, so doConnect returns at its null check; the first
     * connection comes from a later getInstance call that finds the channel not active.
     */
    private NettyClient() {
        initNettyMain();
    }

    public static NettyClient getInstance() {
        if (nettyClient == null) {
            synchronized (NettyClient.class) {
                if (nettyClient == null) {
                    nettyClient = new NettyClient();
                }
            }
        } else {
            if (nettyHandlerAdapter == null || nettyHandlerAdapter.getCtx() == null
                    || !nettyHandlerAdapter.getCtx().channel().isActive()) {
                initNettyMain();
            }
        }
        return nettyClient;
    }

    public static void initNettyMain() {
        // closeCtx works on its own thread, so the old channel may still be closing while the new
        // one connects.
        closeCtx();
        channel = null;
        String sessionId = SharedpreferencesUtil.get("sessionId", "");
        if (sessionId.isEmpty()) {
            return;
        }
        // The last colon splits the value: "example:9000" gives host "example" and port 9000. A
        // non-numeric port throws out of this method, since the try starts below. host and port
        // are static and keep their last values when the preference is later absent.
        if (!SharedpreferencesUtil.get("port", "").isEmpty() && SharedpreferencesUtil.get("port", "").contains(":")) {
            String address = SharedpreferencesUtil.get("port", null);
            host = address.substring(0, address.lastIndexOf(":"));
            port = Integer.parseInt(address.substring(address.lastIndexOf(":") + 1, address.length()));
        }

        LogUtils.INSTANCE.i("nettyUtil", "打印地址 - " + host + ":" + port);
        try {
            initNettynew();
            doConnect();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void initNettynew() {
        try {
            nettyHandlerAdapter = new NettyMsgHandlerAdapter();
            // A single event-loop thread serves the connection.
            if (group == null) {
                group = new NioEventLoopGroup(1);
            }
            //客户端引导类
            mBootstrap = new Bootstrap()
                    //绑定group线程池
                    .group(group)
                    //指定传输方式
                    .channel(NioSocketChannel.class)
                    .option(ChannelOption.TCP_NODELAY, true)
                    .handler(new ChannelInitializer<Channel>() {

                        @Override
                        protected void initChannel(Channel ch) throws Exception {
                            try {
                                //添加入站处理器,解析由服务端返回的数据
                                /**
                                 * 读或写空闲150秒时触发空闲事件
                                 */
                                ch.pipeline().addLast(new IdleStateHandler(150, 150, 0));
                                // Order matters: the decoder must come before the adapter so the
                                // adapter receives Strings, and idle events from the first handler
                                // travel on to the adapter.
                                ch.pipeline().addLast(new JsonMessageDecoder());
                                // This is the same adapter instance whose getCtx is checked by
                                // getInstance and closeCtx.
                                ch.pipeline().addLast(nettyHandlerAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void doConnect() {
        if (nettyClient == null) {
            return;
        }
        String sessionId = SharedpreferencesUtil.get("sessionId", null);
        if (sessionId.isEmpty()) {
            return;
        }
        // An active channel means nothing to do, so repeated calls do not open extra connections.
        if (channel != null && channel.isActive()) {
            return;
        }
        // For that server address the port is forced to 30533 over any stored value, and it stays
        // so in the static field.
        if (NetWorkUrl.getSERVER().equals(NetWorkUrl.SERVER_TEST)) {
            port = 30533;
        }
        new Thread(() -> {
            try {
                // sync() waits for the connect and throws if it fails, so the listener below is
                // added to a finished future and runs at once, saving the channel.
                final ChannelFuture future = mBootstrap.connect(host, port).sync();
                Channel connectedChannel = future.channel();
                future.addListener((ChannelFutureListener) future1 -> {
                    if (future1.isSuccess()) {
                        channel = future1.channel();
                        LogUtils.INSTANCE.i("nettyUtil", "Connect to server successfully!");
                    } else {
                        LogUtils.INSTANCE.d("nettyUtil", "operationComplete: " + "客户端连接失败" + future1.cause());
                    }
                });
                // The thread blocks here until the channel closes, so one thread stays alive per
                // open connection.
                connectedChannel.closeFuture().sync();
            } catch (Exception e) {
                LogUtils.INSTANCE.d("nettyUtil", "run: 客户端连接发生异常 - " + e.getLocalizedMessage());
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Returns before the close happens; the close runs on a new thread that closes the channel and
     * then the context, and does nothing if no client, adapter or context exists yet.
     */
    public static void closeCtx() {
        final NettyMsgHandlerAdapter adapter = nettyHandlerAdapter;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nettyClient == null) {
                        return;
                    }
                    if (adapter == null) {
                        return;
                    }
                    if (adapter.getCtx() == null) {
                        return;
                    }
                    ChannelHandlerContext ctx = adapter.getCtx();
                    ctx.channel().close();
                    ctx.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
