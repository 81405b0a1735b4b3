package com.mivoria.z1;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import android.widget.Toast;

import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTcpServer;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's socket to the cloud stand-in (NettyClient keeps it in statics for the whole JVM), and
 * the text of the latest toast, whichever way the app made it.
 */
public final class TestLink {
    private TestLink() {
    }

    /** Signed in with the session: the app links its socket to the cloud (call after drop). */
    public static void link(CloudStandIn cloud, String session) throws InterruptedException {
        SharedpreferencesUtil.save("sessionId", session);
        // The client links again once it sees its old channel closed (closing runs on its own
        // thread), so it is asked again every 5 s until the cloud holds only an open link of the
        // session (asking while a link is being made would close that one).
        long[] asked = {0};
        assertTrue(TestCloud.waitOnMain(() -> {
            List<CloudTcpServer.Connection> open = new ArrayList<>();
            cloud.tcpConnections().stream().filter(CloudTcpServer.Connection::isOpen).forEach(open::add);
            boolean linked = open.size() == 1 && session.equals(open.get(0).session());
            if (!linked && System.currentTimeMillis() - asked[0] > 5000) {
                asked[0] = System.currentTimeMillis();
                NettyClient.getInstance();
            }
            return linked;
        }));
    }

    /**
     * Forgets the session and closes the link that the app may hold from an earlier test; the
     * client is built if it was not (its first build connects nothing, whatever the session).
     */
    public static void drop(CloudStandIn cloud) {
        SharedpreferencesUtil.save("sessionId", "");
        NettyClient.getInstance();
        NettyClient.closeCtx();
        assertTrue(TestCloud.waitOnMain(() -> {
            for (CloudTcpServer.Connection c : cloud.tcpConnections()) {
                if (c.isOpen()) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The latest toast's text: a plain one's, or the message view of the app's ToastUtil. */
    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        TextView message = toast.getView().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
