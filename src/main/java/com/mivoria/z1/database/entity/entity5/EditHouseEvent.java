package com.mivoria.z1.database.entity.entity5;

/**
 * EventBus event switching the room pages of a house into (true) or out of (false) editing.
 */
public class EditHouseEvent {
    private boolean edit;

    public EditHouseEvent(boolean edit) {
        this.edit = edit;
    }

    public boolean isEdit() {
        return edit;
    }
}
