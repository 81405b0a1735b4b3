package com.mivoria.z1.database.entity.entity5;

/**
 * EventBus event carrying the trigger condition that the user has just set up for an automation.
 */
public class TriggerConditionEvent {
    private AutomationEntity.DataBean.TriggerConditionsBean msg;

    public TriggerConditionEvent(AutomationEntity.DataBean.TriggerConditionsBean msg) {
        this.msg = msg;
    }

    public AutomationEntity.DataBean.TriggerConditionsBean getMsg() {
        return msg;
    }
}
