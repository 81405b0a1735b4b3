package com.mivoria.z1.net.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivoria.z1.TestCloud;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTcpServer;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NettyClient keeps its client, handler and channel in static fields for the whole JVM, so each
 * test starts from no link: the app at start, before sign-in, with no session saved.
 */
@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {
    private CloudStandIn cloud;
    private final Events events = new Events();

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        dropTheLink();
        // At start, before sign-in (NetworkConnectChangedReceiver): builds the client, or finds
        // its link dead, and connects nothing without a session.
        NettyClient.getInstance();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        dropTheLink();
    }

    @Test
    public void connectsSendsItsSessionAndDeliversPushedMessagesAsEvents() throws Exception {
        SharedpreferencesUtil.save("sessionId", "session-a");

        NettyClient.getInstance(); // after sign-in

        assertTrue(cloud.awaitTcpMessage("session-a", 5000));
        List<CloudTcpServer.Connection> open = openConnections();
        assertEquals(1, open.size());
        assertEquals("session-a", open.get(0).session());

        String status = "{\"type\":\"status_changed\",\"context\":{\"deviceId\":\"d1\",\"lastInfo\":{\"openFlag\":\"1\"}}}";
        assertEquals(1, cloud.push(status));
        assertTrue(TestCloud.waitOnMain(() -> !events.appControl.isEmpty()));
        assertEquals(status, events.appControl.get(0));
    }

    @Test
    public void answersTheCloudsSessionRequestOnTheSameLink() throws Exception {
        SharedpreferencesUtil.save("sessionId", "session-b");
        NettyClient.getInstance();
        assertTrue(cloud.awaitTcpMessage("session-b", 5000));
        cloud.clearRecords();

        cloud.push("{\"type\":\"getSession\"}");

        assertTrue(cloud.awaitTcpMessage("session-b", 5000));
        List<CloudTcpServer.Connection> open = openConnections();
        assertEquals(1, open.size());
        assertEquals(open.get(0).id, cloud.tcpMessageRecords().get(0).connectionId);
    }

    /** Forgets the session and closes the link the app may hold from an earlier test. */
    private void dropTheLink() {
        SharedpreferencesUtil.save("sessionId", "");
        NettyClient.closeCtx();
        assertTrue(TestCloud.waitOnMain(() -> openConnections().isEmpty()));
    }

    private List<CloudTcpServer.Connection> openConnections() {
        List<CloudTcpServer.Connection> open = new ArrayList<>();
        for (CloudTcpServer.Connection c : cloud.tcpConnections()) {
            if (c.isOpen()) {
                open.add(c);
            }
        }
        return open;
    }

    /** Receives the events that NettyMsgHandlerAdapter posts. */
    public static final class Events {
        final List<String> appControl = new CopyOnWriteArrayList<>();

        public void onEvent(AppControlEvent event) {
            appControl.add(event.getMsg());
        }
    }
}
