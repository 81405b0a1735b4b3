package com.mivoria.z1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.common.openapi.CameraCloud;
import com.lorreno.demo.business.Business;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.net.NetWorkUrl;
import com.mivoria.z1.utils.SharedpreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

/**
 * The cloud stand-in, started once per test JVM (NetWorkUtil reads the server once, when its
 * class loads), and the app's settings pointed at it.
 */
public final class TestCloud {
    public static final CloudStandIn CLOUD = start();

    private TestCloud() {
    }

    private static CloudStandIn start() {
        try {
            return new CloudStandIn().start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Saves the stand-in's addresses as the app's server and socket settings, and the camera
     * platform stand-in's host as its camera platform, and clears what the cloud recorded; call
     * before the app's network classes are used.
     */
    public static CloudStandIn pointAppAtCloud() {
        SharedpreferencesUtil.save(NetWorkUrl.KEY_SERVER, CLOUD.baseUrl());
        SharedpreferencesUtil.save("port", CLOUD.tcpAddress());
        SharedpreferencesUtil.save(Business.KEY_CAMERA_SERVER, CameraCloud.HOST);
        CLOUD.reset();
        freshEventBus();
        return CLOUD;
    }

    /**
     * Screens of earlier tests that were never destroyed stay subscribed to the default EventBus
     * (a static of the library); each test gets a new default bus so that their handlers don't run
     * in it.
     */
    private static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds or fifteen seconds pass (a loaded machine is
     * slow); answers whether it
     * held.
     */
    public static boolean waitOnMain(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Builds the screen while the stand-in is down, so that what it loads on opening fails, waits
     * for the failure's toast, and starts the stand-in again on its ports.
     */
    public static <T extends Activity> T startWhileDown(Class<T> screen, Intent intent) throws IOException {
        int httpPort = CLOUD.httpPort();
        int tcpPort = CLOUD.tcpPort();
        CLOUD.stop();
        try {
            T started = Robolectric.buildActivity(screen, intent).setup().get();
            assertTrue(waitOnMain(() -> !shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty()));
            return started;
        } finally {
            CLOUD.start(httpPort, tcpPort);
        }
    }
}
