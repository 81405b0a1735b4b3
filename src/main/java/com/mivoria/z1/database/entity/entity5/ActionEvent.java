package com.mivoria.z1.database.entity.entity5;

/**
 * EventBus event carrying the action that the user has just set up for an automation.
 */
public class ActionEvent {
    private AutomationEntity.DataBean.ActionsBean msg;

    public ActionEvent(AutomationEntity.DataBean.ActionsBean msg) {
        this.msg = msg;
    }

    public AutomationEntity.DataBean.ActionsBean getMsg() {
        return msg;
    }
}
