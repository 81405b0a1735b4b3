/*
 * How a security device's alarm reaches the user: an app notice, an SMS, both or neither. The
 * device's page opens it for a result (request 1012) with the device's "deviceId", "deviceType",
 * "ziId", "deviceModel" and "deviceMessage", the notice types as the page shows them (" APP 短信提醒"
 * or "已关闭所有提醒"), which are ticked. Taps tick and untick; the title's save button saves them
 * (the cloud's subset/safety/config, reminds as "app,sms", "" for none) and closes the screen; the
 * device's page reads the device again.
 */
package com.mivoria.z1.version4;

import com.mivoria.z1.version5.model.SafeOptionActivity;

import java.util.HashMap;
import java.util.Map;

public class NoticeTypeActivity extends SafeOptionActivity {
    /** The notice types, as the cloud names them, with how the page shows them. */
    private static final String[] CODES = {"app", "sms"};
    private static final String[] SHOWN = {"APP", "短信提醒"};

    @Override
    protected String title() {
        return "通知方式";
    }

    @Override
    protected String tip() {
        return "设备报警时，通过所选方式通知您";
    }

    @Override
    protected String[] options() {
        return new String[]{"APP推送", "短信提醒"};
    }

    @Override
    protected boolean several() {
        return true;
    }

    @Override
    protected boolean chosenAtStart(int index) {
        String shown = extra("deviceMessage");
        return !shown.equals("已关闭所有提醒") && shown.contains(SHOWN[index]);
    }

    @Override
    protected Map<String, Object> setting(boolean[] chosen) {
        StringBuilder reminds = new StringBuilder();
        for (int i = 0; i < chosen.length; i++) {
            if (chosen[i]) {
                reminds.append(reminds.length() == 0 ? "" : ",").append(CODES[i]);
            }
        }
        Map<String, Object> setting = new HashMap<>();
        setting.put("reminds", reminds.toString());
        return setting;
    }
}
