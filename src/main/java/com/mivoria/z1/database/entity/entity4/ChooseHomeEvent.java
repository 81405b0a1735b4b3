package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event saying the homes or their contents changed; msg tells how, e.g. "1" another
 * home was chosen, "10" the scene list changed, "100" the floors were saved.
 */
public class ChooseHomeEvent {
    private String msg;

    public ChooseHomeEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
