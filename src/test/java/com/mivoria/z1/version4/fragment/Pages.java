package com.mivoria.z1.version4.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.mivoria.z1.DevicePage;
import com.mivoria.z1.TestCloud;
import com.mivoria.z1.TestLink;
import com.mivoria.z1.cloud.CloudStandIn;
import com.mivoria.z1.database.entity.entitya2.DeviceEntityV4;
import com.mivoria.z1.net.Constans;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** A device of a hub "z1" in the stand-in, and its page hosted with the arguments its pager gives. */
final class Pages {
    private Pages() {
    }

    /** Resets the link and puts hub z1 with one device behind it, off (remote code set "r1"). */
    static CloudStandIn.Device device(CloudStandIn cloud, String id, String type, String name) {
        TestLink.drop(cloud);
        Constans.isLocalControl = false;
        cloud.deviceOrNew("z1").fields.put("deviceType", "000");
        CloudStandIn.Device d = cloud.deviceOrNew(id);
        d.fields.putAll(Map.of("deviceType", type, "deviceModel", "0", "ziId", "z1", "name", name, "rid", "r1"));
        d.status.put("openFlag", "0");
        return d;
    }

    /** The device as its pager hands it over. */
    static DeviceEntityV4.DataBean.DevicesBean bean(CloudStandIn.Device d) {
        String name = String.valueOf(d.fields.get("name"));
        DeviceEntityV4.DataBean.DevicesBean bean = DevicePage.bean(d.id, String.valueOf(d.fields.get("deviceType")), "z1", name, 0);
        bean.setName(name);
        bean.setDeviceBrand("");
        return bean;
    }

    private static ActivityController<AppCompatActivity> host;

    /** Hosts the page with its arguments (key, value, ...), as DevicePage does. */
    static View host(Fragment page, String... args) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < args.length; i += 2) {
            bundle.putString(args[i], args[i + 1]);
        }
        page.setArguments(bundle);
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        long until = System.currentTimeMillis() + 300;
        TestCloud.waitOnMain(() -> System.currentTimeMillis() > until); // the page's first replies (its last state) come in
        return page.getView();
    }

    /** Ends the host, so that its page hears no more pushes meant for later tests. */
    static void close() {
        if (host != null) {
            host.pause().stop().destroy();
            host = null;
        }
    }

    /** Waits for the toast. */
    static boolean toast(String text) {
        return TestCloud.waitOnMain(() -> text.equals(TestLink.toastText()));
    }

    /** The text of a text view on the page. */
    static String text(View page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }
}
