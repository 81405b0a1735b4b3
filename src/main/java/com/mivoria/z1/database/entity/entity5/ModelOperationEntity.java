package com.mivoria.z1.database.entity.entity5;

/**
 * One setting of a scene's device action as scene/houseScene/setControlOperation takes it (a list
 * of these is the JSON body): the action's id (modeControlId), the setting's id, name and value.
 */
public class ModelOperationEntity {
    private String modeControlId;
    private String id;
    private String name;
    private String value;

    public String getModeControlId() {
        return modeControlId;
    }

    public void setModeControlId(String modeControlId) {
        this.modeControlId = modeControlId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
