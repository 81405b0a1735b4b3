/*
 * Tests the type 027 device page, built directly from a Bundle that holds the device under DATA
 * and hosted in a bare AppCompatActivity. setUp closes any socket link and session an earlier test
 * left, then seeds g1 with brightness 30; open waits until the slider shows that value. Tests that
 * need pushes or control replies call link before acting, and tearDown drops the link again. The
 * checks cover switching and dimming, a refused tap on the picture, a push for another id, and the
 * voice command sheet.
 */
package com.mivoria.z1.version5.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivoria.z1.R;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.cloud.CloudTcpServer;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.device.VoiceDeclareActivity;
import com.mivoria.z1.net.netty.NettyClient;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The gemstone device's page: its state shown, switched and dimmed, the cloud's pushes heard. */
@RunWith(RobolectricTestRunner.class)
public class GemstoneElvesFragmentTest {
    private CloudStandIn cloud;
    private CloudStandIn.Device gem;
    private AppCompatActivity host;
    private View page;

    @Before
    public void setUp() {
        cloud = TestCloud.pointAppAtCloud();
        dropTheLink();
        NettyClient.getInstance(); // at start, before sign-in: no link without a session
        gem = cloud.deviceOrNew("g1");
        gem.fields.put("deviceType", "027");
        gem.fields.put("ziId", "z1");
        gem.status.put("brightness", "30");
    }

    @After
    public void tearDown() {
        dropTheLink();
    }

    /** As the device page hosts it, with the device under "DATA"; returns once the state is shown. */
    private void open() {
        // addressName is set so the position label has a value to show; the first test checks it
        // as 主卧.
        DeviceEntityV4.DataBean.DevicesBean bean = new DeviceEntityV4.DataBean.DevicesBean();
        bean.setId("g1");
        bean.setDeviceType("027");
        bean.setDeviceModel("0");
        bean.setZiId("z1");
        bean.setAddressId("2");
        bean.setAddressName("主卧");
        Bundle args = new Bundle();
        args.putSerializable("DATA", bean);
        GemstoneElvesFragment fragment = new GemstoneElvesFragment();
        fragment.setArguments(args);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        page = fragment.getView();
        // Waiting for brightness 30 makes sure the cloud's last status has reached the page before
        // any test acts.
        assertTrue(TestCloud.waitOnMain(() -> brightness() == 30));
    }

    private boolean on() {
        return ((CheckBox) page.findViewById(R.id.iv_child_picture)).isChecked();
    }

    private int brightness() {
        return ((SeekBar) page.findViewById(R.id.sb_lightness)).getProgress();
    }

    @Test
    public void theDeviceIsSwitchedAndDimmedAndThePageFollowsTheCloud() throws Exception {
        open();
        assertFalse(on());
        assertEquals("主卧", ((TextView) page.findViewById(R.id.tv_child_position)).getText().toString());
        // Opening the page asked the cloud for the last status, sending the device type with the
        // request.
        assertEquals("027", cloud.lastRequest("subset/getLastStatus").param("deviceType"));
        link();

        page.findViewById(R.id.tv_open_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> on() && cloud.lastRequest("subset/control") != null));
        CloudStandIn.Request sent = cloud.lastRequest("subset/control");
        assertEquals("power", sent.param("oper"));
        assertEquals("true", sent.param("waitReturn"));
        assertEquals("1", gem.status.get("openFlag"));

        SeekBar bar = page.findViewById(R.id.sb_lightness);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // The whole drag is replayed: start, new progress, stop. The dimming command is expected
        // after the stop, with 70 ending up as the cloud's brightness.
        listener.onStartTrackingTouch(bar);
        bar.setProgress(70);
        listener.onStopTrackingTouch(bar);
        // the stand-in records a request once it has answered it
        assertTrue(TestCloud.waitOnMain(() -> "70".equals(gem.status.get("brightness"))
                && "dimming".equals(cloud.lastRequest("subset/control").param("oper"))));

        page.findViewById(R.id.tv_close_control).performClick();
        assertTrue(TestCloud.waitOnMain(() -> !on()));
        // Switching off leaves the slider at 70 rather than resetting it.
        assertEquals(70, brightness());
    }

    @Test
    public void aRefusedTapOnThePictureLeavesItShownAndAnotherSwitchesTheDevice() throws Exception {
        gem.status.put("openFlag", "0");
        open();
        link();
        CheckBox picture = page.findViewById(R.id.iv_child_picture);

        // A CheckBox click toggles its own check mark, so on() still being false after the offline
        // toast shows the refused tap leaves no mark and openFlag stays 0.
        gem.status.put("online", "0");
        picture.performClick();
        assertTrue(TestCloud.waitOnMain(() -> "设备不在线".equals(TestLink.toastText())));
        assertFalse(on());
        assertEquals("0", gem.status.get("openFlag"));

        // Once g1 is back online, the same picture sends power and ends checked, with openFlag 1.
        gem.status.put("online", "1");
        picture.performClick();
        // the stand-in records a request once it has answered it
        assertTrue(TestCloud.waitOnMain(() -> on() && "1".equals(gem.status.get("openFlag"))
                && "power".equals(cloud.lastRequest("subset/control").param("oper"))));
    }

    @Test
    public void aPushForAnotherDeviceIsIgnored() throws Exception {
        open();
        link();

        // The g2 push comes first. If pushes are handled in order, reaching brightness 45 means
        // the g2 push has already passed without moving the slider to 90.
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"027\",\"deviceIds\":\"g2\",\"openFlag\":\"1\","
                + "\"brightness\":\"90\"}");
        cloud.push("{\"cmdType\":\"appControll\",\"deviceType\":\"027\",\"deviceIds\":\"g1\",\"openFlag\":\"2\","
                + "\"brightness\":\"45\"}");

        assertTrue(TestCloud.waitOnMain(() -> brightness() == 45));
        // The g1 push carried openFlag 2, and the page shows that as on.
        assertTrue(on());
    }

    @Test
    public void theSheetDeclaresTheVoiceCommands() {
        open();
        page.findViewById(R.id.iv_funtion).performClick();
        // The function icon opens a dialog whose top item starts VoiceDeclareActivity, passing
        // device type 027 as the tag extra.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_bottom_top).performClick();

        Intent voice = shadowOf(host).getNextStartedActivity();
        assertEquals(VoiceDeclareActivity.class.getName(), voice.getComponent().getClassName());
        assertEquals("027", voice.getStringExtra("tag"));
    }

    /** Signed in: the app links its socket to the cloud with its session. */
    private void link() throws InterruptedException {
        TestLink.link(cloud, "session-gem");
    }

    /** Forgets the session and closes the link an earlier test may have left. */
    private void dropTheLink() {
        // The saved session is cleared because, as setUp notes, no link forms without one;
        // closeCtx then shuts the client's channel.
        SharedpreferencesUtil.save("sessionId", "");
        NettyClient.closeCtx();
        // The wait passes only when every connection the cloud has seen is closed; if there are
        // none, it passes at once.
        assertTrue(TestCloud.waitOnMain(() -> {
            for (CloudTcpServer.Connection c : cloud.tcpConnections()) {
                if (c.isOpen()) {
                    return false;
                }
            }
            return true;
        }));
        // Idling the main looper runs the tasks the closing queued there, so they do not spill
        // into the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
