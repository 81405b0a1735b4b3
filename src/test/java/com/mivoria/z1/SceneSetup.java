package com.mivoria.z1;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mivoria.z1.cloud.CloudStandIn;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Puts scene modes, their device actions and timed entries into the cloud stand-in before a test,
 * through the same paths the app uses, so that a screen starts from a house that has them.
 */
public final class SceneSetup {
    private SceneSetup() {
    }

    /** Calls the stand-in: params go in the query, body (JSON) as a POST body when not null. */
    public static JSONObject call(String path, Map<String, String> params, String body) {
        StringBuilder query = new StringBuilder();
        params.forEach((k, v) -> query.append(query.length() == 0 ? "" : "&")
                .append(URLEncoder.encode(k, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestCloud.CLOUD.baseUrl() + "api/" + path + "?" + query)
                    .openConnection();
            if (body != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** A device of the house as the cloud knows it. */
    public static void device(String id, String houseId, String name, String type, String ziId, String room) {
        CloudStandIn.Device d = TestCloud.CLOUD.deviceOrNew(id);
        d.fields.put("houseId", houseId);
        d.fields.put("name", name);
        d.fields.put("deviceType", type);
        d.fields.put("ziId", ziId);
        d.fields.put("addressName", room);
    }

    /** A custom mode of the house; answers its id. */
    public static String addMode(String houseId, String name) {
        return call("scene/add", params("houseId", houseId, "modelName", name), "").getJSONObject("data").getString("modelId");
    }

    /** The mode runs the device (switching it on). */
    public static void link(String houseId, String modelId, String deviceId) {
        JSONObject r = call("scene/houseScene/batchUpdateGroupModeControl", params("houseId", houseId, "modelId", modelId),
                "{\"modeControls\":[{\"deviceId\":\"" + deviceId + "\",\"cmdType\":\"1\"}]}");
        if (r.getIntValue("flag") != 1) {
            throw new IllegalStateException(r.toJSONString());
        }
    }

    /** A timed entry of the mode of modelType (and of modelId when not empty); answers its id. */
    public static String addTime(String houseId, String modelType, String modelId, String execTime, String week) {
        Map<String, String> p = params("modelType", modelType, "execTime", execTime,
                "onceFlag", week.contains("1") ? "0" : "1", "week", week);
        if (!houseId.isEmpty()) {
            p.put("houseId", houseId);
        }
        if (!modelId.isEmpty()) {
            p.put("modelId", modelId);
        }
        JSONObject r = call("scene/houseScene/addModelTime", p, "");
        if (r.getIntValue("flag") != 1) {
            throw new IllegalStateException(r.toJSONString());
        }
        return r.getJSONObject("data").getString("id");
    }

    /** Picks hour and minute on a time screen's picker (its row rl_time_set) and submits them. */
    public static void pickTime(Activity screen, int hour, int minute) {
        screen.findViewById(R.id.rl_time_set).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("hour")).setValue(hour);
        ((NumberPicker) picker.findViewWithTag("minute")).setValue(minute);
        picker.findViewWithTag("submit").performClick();
    }

    /** The text of the latest toast, or null when none was shown. */
    public static String lastToast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        TextView text = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        return text.getText().toString();
    }

    /** selectModelTime as the app asks it. */
    public static JSONObject modelTimes(String... params) {
        return call("scene/houseScene/selectModelTime", params(params), null);
    }
}
