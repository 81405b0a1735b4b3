/*
 * Drives the message page fragment inside a bare AppCompatActivity under Robolectric, against the
 * cloud the app is pointed at for each test. setUp clears the session and any socket link,
 * registers a Pushes subscriber on the default EventBus, attaches the fragment and idles the main
 * looper so its startup work runs. The push test first links the socket with a session, then has
 * the cloud send JSON down it and waits until Pushes has counted one more AppControlEvent before
 * reading the bubbles. The other tests click entries or replay an upward drag, then pop the next
 * started intent from the host's shadow. tearDown unregisters Pushes and drops the link, so later
 * tests start unlinked.
 */
package com.mivoria.z1.fragment.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.chat.RecyclerViewChatFragment;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTcpServer;
import com.mivoria.z1.database.entity.entity4.AppControlEvent;
import com.mivoria.z1.mine.messagecenter.MssageCenterActivity;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The message page: the latest voice exchange, and the entries that open their screens. */
@RunWith(RobolectricTestRunner.class)
public class TmallFragmentTest {
    /**
     * A voice-control push whose exceptionType is "0". The first test expects its voice text in
     * the owner bubble, its reply in the device bubble, and the normal right-hand background on
     * the owner bubble.
     */
    private static final String LIGHT_ON = "{\"cmdType\":\"voiceControll\",\"macId\":\"m1\",\"voice\":\"打开客厅灯\","
            + "\"reply\":\"好的，客厅灯已打开\",\"exceptionType\":\"0\"}";

    private CloudStandIn cloud;
    /**
     * Registered in setUp and unregistered in tearDown; if it stayed registered, the default
     * EventBus would keep delivering to a subscriber from an earlier test.
     */
    private final Pushes pushes = new Pushes();
    private AppCompatActivity host;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        SharedpreferencesUtil.save("tokenId", "token-1");
        // Runs before getInstance, so the client starts with an empty session id and, as the next
        // line says, opens no link.
        dropTheLink();
        NettyClient.getInstance(); // at start, before sign-in: no link without a session
        // Registered before the fragment exists, so a push that arrives while the page is being
        // built is still counted.
        EventBus.getDefault().register(pushes);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TmallFragment fragment = new TmallFragment();
        // commitNow attaches the fragment synchronously, so getView on the next line is already
        // non-null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.getView();
        // Runs the work the fragment posted while starting up, so every test sees the page in its
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(pushes);
        dropTheLink();
    }

    @Test
    public void theLatestVoiceExchangeFillsTheBubbles() throws Exception {
        // The empty-state row must show before any push; the socket is linked only after this
        // check.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_no_message).getVisibility());
        link();

        // Returns only after the page has received this push as an event and the main looper has
        // run.
        push(LIGHT_ON);

        assertEquals(View.GONE, page.findViewById(R.id.rl_no_message).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_owner_message).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_device_message).getVisibility());
        assertEquals("打开客厅灯", text(R.id.tv_last_message_owner));
        assertEquals("好的，客厅灯已打开", text(R.id.tv_last_message));
        assertEquals(R.drawable.rectangle_normal_right, background(R.id.tv_last_message_owner));

        // A second push, with exceptionType "2", replaces the text in both bubbles and turns both
        // backgrounds red.
        push("{\"cmdType\":\"voiceControll\",\"macId\":\"m1\",\"voice\":\"打开空调\",\"reply\":\"没有找到空调\",\"exceptionType\":\"2\"}");

        assertEquals("没有找到空调", text(R.id.tv_last_message));
        assertEquals(R.drawable.rectangle_red_right, background(R.id.tv_last_message_owner));
        assertEquals(R.drawable.rectangle_red_left, background(R.id.tv_last_message));
    }

    @Test
    public void theEntriesOpenTheirScreens() {
        // Each click is paired with a call to nextStarted, which pops the intent that click
        // started, so clicks and checks must stay in this order.
        page.findViewById(R.id.rl_person_system_message).performClick();
        assertEquals(MssageCenterActivity.class.getName(), nextStarted().getComponent().getClassName());

        page.findViewById(R.id.rl_safe_message).performClick();
        Intent safe = nextStarted();
        assertEquals(SafeMessageActivity.class.getName(), safe.getComponent().getClassName());
        // The safe-message screen is started with the string extra isOwner set to "1".
        assertEquals("1", safe.getStringExtra("isOwner"));

        // Both bubbles open the chat screen even though nothing was pushed in this test.
        page.findViewById(R.id.tv_last_message_owner).performClick();
        assertEquals(RecyclerViewChatFragment.class.getName(), nextStarted().getComponent().getClassName());
        page.findViewById(R.id.tv_last_message).performClick();
        assertEquals(RecyclerViewChatFragment.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void pullingThePageUpOpensTheChat() {
        // The container already has a height from the layout done in setUp; with a height of zero,
        // every step below would be zero and nothing would move.
        View container = page.findViewById(R.id.cll_item_container);
        assertTrue(container.getHeight() > 0);
        // All events share one down time, and each move comes 16 ms after the one before, so the
        // sequence reads as one gesture.
        long down = SystemClock.uptimeMillis();
        float y = container.getHeight() / 2f;
        container.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Ten moves of a fifth of the height each take y from half the height to half the height
        // minus twice the height. For a height of 500, y goes from 250 down to -750, an upward
        // pull far past the container.
        for (int step = 1; step <= 10; step++) {
            y -= container.getHeight() / 5f;
            container.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 16, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        container.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 50, y, 0));
        // Runs any work the gesture posted, so the chat screen has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(RecyclerViewChatFragment.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Pops the oldest intent started from the host, and fails if nothing was started.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // Reads the drawable resource id the shadow recorded when the background was inflated, so
        // backgrounds are compared by resource id.
        return shadowOf(page.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** The cloud sends a message down the app's socket; returns once the page had it. */
    private void push(String json) {
        // Counted before the push, so the wait below can only end on this push's event and not on
        // an earlier one.
        int before = pushes.received.size();
        // The test requires cloud.push to return 1; the only test that pushes calls link first.
        assertEquals(1, cloud.push(json));
        // The wait fails the test if no new event arrives in time; the main looper is then idled
        // so the page's view updates run.
        assertTrue(TestCloud.waitOnMain(() -> pushes.received.size() > before));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in: the app links its socket to the cloud with its session. */
    private void link() throws InterruptedException {
        TestLink.link(cloud, "session-tmall");
    }

    /** Forgets the session and closes the link an earlier test may have left. */
    private void dropTheLink() {
        // An empty session id, saved before the link is closed, matches the state described in
        // setUp: with no session, no link.
        SharedpreferencesUtil.save("sessionId", "");
        NettyClient.closeCtx();
        // Waits until every connection the cloud has accepted is closed; if the list is empty, the
        // check passes at once.
        assertTrue(TestCloud.waitOnMain(() -> {
            for (CloudTcpServer.Connection c : cloud.tcpConnections()) {
                if (c.isOpen()) {
                    return false;
                }
            }
            return true;
        }));
    }

    /** The pushes that the app's socket handler hands on as AppControlEvents. */
    public static final class Pushes {
        /**
         * Holds each event's message in arrival order; push reads only its size.
         */
        final List<String> received = new CopyOnWriteArrayList<>();

        /**
         * Under the EventBus method-name convention, this is called on the main thread for each
         * posted AppControlEvent; events of other types never reach it.
         */
        public void onEventMainThread(AppControlEvent event) {
            received.add(event.getMsg());
        }
    }
}
