package com.mivoria.z1.database.entity.entity5;

/**
 * A scene's device settings: for each device control, its named settings and their values.
 */
public class NewModelSetEntity {
    public static class DataBean {
        public static class ModeAiDevicesBean {
            public static class ControlsBean {
                public static class SettingsBean {
                    private String name;
                    private String value;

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
            }
        }
    }
}
