package com.mivoria.z1.database.entity.entity5;

/**
 * EventBus event carrying the execution condition that the user has just set up for an automation.
 */
public class ExecConditionEvent {
    private AutomationEntity.DataBean.ExecConditionsBean msg;

    public ExecConditionEvent(AutomationEntity.DataBean.ExecConditionsBean msg) {
        this.msg = msg;
    }

    public AutomationEntity.DataBean.ExecConditionsBean getMsg() {
        return msg;
    }
}
