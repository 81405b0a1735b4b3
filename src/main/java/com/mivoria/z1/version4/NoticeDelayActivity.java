/*
 * How often a security device's alarm notice repeats while the alarm lasts. The device's page
 * opens it for a result (request 1012) with the device's "deviceId", "deviceType", "ziId",
 * "deviceModel" and its current "interval" as the page shows it ("5分钟"), which is ticked. A tap
 * on an interval saves it (the cloud's subset/safety/config, interval in minutes) and closes the
 * screen; the device's page reads the device again.
 */
package com.mivoria.z1.version4;

import com.mivoria.z1.version5.model.SafeOptionActivity;

import java.util.HashMap;
import java.util.Map;

public class NoticeDelayActivity extends SafeOptionActivity {
    /** The intervals offered, in minutes. */
    private static final int[] MINUTES = {1, 3, 5, 10, 30};

    @Override
    protected String title() {
        return "通知间隔";
    }

    @Override
    protected String tip() {
        return "报警持续时，每隔所选时间再次通知";
    }

    @Override
    protected String[] options() {
        String[] options = new String[MINUTES.length];
        for (int i = 0; i < MINUTES.length; i++) {
            options[i] = MINUTES[i] + "分钟";
        }
        return options;
    }

    @Override
    protected boolean several() {
        return false;
    }

    @Override
    protected boolean chosenAtStart(int index) {
        return extra("interval").equals(MINUTES[index] + "分钟");
    }

    @Override
    protected Map<String, Object> setting(boolean[] chosen) {
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i]) {
                Map<String, Object> setting = new HashMap<>();
                setting.put("interval", String.valueOf(MINUTES[i]));
                return setting;
            }
        }
        return null;
    }
}
