package com.mivoria.z1.mine.aboutversion.feature;

import com.mivoria.z1.database.entity.entity5.NewModelSetEntity;

import java.util.List;

/**
 * A scene setting dialog's answer: the button, the value, the mode and the settings chosen.
 */
public interface Callback4 {
    void callback(int position, String temperature, String mode, List<NewModelSetEntity.DataBean.ModeAiDevicesBean.ControlsBean.SettingsBean> functions);
}
