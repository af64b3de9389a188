package com.galtefen.vdp.activity.domain;

import com.galtefen.vdp.activity.entities.ApplicationTaskInstanceEntity;

/**
 * An instance of a manual application task: one of its operators ends it along a transition.
 */
public class ApplicationTaskInstance extends ManualTaskInstance {

    private static final long serialVersionUID = 1L;

    public ApplicationTaskInstance(ApplicationTaskInstanceEntity entity) {
        super(entity);
    }
}
