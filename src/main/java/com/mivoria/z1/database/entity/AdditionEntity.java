package com.mivoria.z1.database.entity;

/**
 * Body of a subset/control request, sent as JSON: value carries a setting's new value, addition
 * the extra arguments of an operation (the brightness of "dimming"). A part left null is left
 * out of the JSON.
 */
public class AdditionEntity {
    private String value;
    private AdditionBean addition;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AdditionBean getAddition() {
        return addition;
    }

    public void setAddition(AdditionBean addition) {
        this.addition = addition;
    }

    public static class AdditionBean {
        private String brightness;

        public String getBrightness() {
            return brightness;
        }

        public void setBrightness(String brightness) {
            this.brightness = brightness;
        }
    }
}
