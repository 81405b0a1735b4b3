/*
 * What a security manipulator does when triggered: raise a security alarm, or start the scene
 * mode linked to it. The device's page opens it for a result (request 1012) with the device's
 * "deviceId", "deviceType", "ziId", "deviceModel" and "safeFunction", the function as the page
 * shows it ("安防报警" or "场景联动"), which is ticked. A tap saves the function (the cloud's
 * subset/safety/config, modeTriggerBound true for scene linkage) and closes the screen; the
 * device's page reads the device again.
 */
package com.mivoria.z1.version5.model;

import java.util.HashMap;
import java.util.Map;

public class SafeFunctionSelectActivity extends SafeOptionActivity {
    private static final String[] FUNCTIONS = {"安防报警", "场景联动"};

    @Override
    protected String title() {
        return "选择安防功能";
    }

    @Override
    protected String tip() {
        return "触发后执行的功能";
    }

    @Override
    protected String[] options() {
        return FUNCTIONS;
    }

    @Override
    protected boolean several() {
        return false;
    }

    @Override
    protected boolean chosenAtStart(int index) {
        return FUNCTIONS[index].equals(extra("safeFunction"));
    }

    @Override
    protected Map<String, Object> setting(boolean[] chosen) {
        Map<String, Object> setting = new HashMap<>();
        setting.put("modeTriggerBound", String.valueOf(chosen[1]));
        return setting;
    }
}
