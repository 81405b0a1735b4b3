package com.mivoria.z1.database.entity.entity4;

/**
 * EventBus event from a device page: msg true while the page is busy (learning keys or loading
 * a code library), so the pager that holds it stops swiping; false lets it swipe again.
 */
public class CanloopEvent {
    private boolean msg;

    public CanloopEvent(boolean msg) {
        this.msg = msg;
    }

    public boolean getMsg() {
        return msg;
    }
}
