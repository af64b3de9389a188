package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.activity.entities.ActionTaskInstanceEntity;

/**
 * An instance of a manual action task: one of its operators ends it along a transition.
 */
public class ActionTaskInstance extends ManualTaskInstance {

    private static final long serialVersionUID = 1L;

    public ActionTaskInstance(ActionTaskInstanceEntity entity) {
        super(entity);
    }
}
