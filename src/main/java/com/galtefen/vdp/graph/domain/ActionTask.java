/*
 * Domain wrapper for an ActionTaskEntity. The creating constructor hands a fresh entity to
 * ManualTask, which links the workflow, name and operator role. Task.getTask picks this class when
 * loading an ActionTaskEntity.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.ActionTaskEntity;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A manual task that one operator fulfils by choosing a transition.
 */
public class ActionTask extends ManualTask {

    private static final long serialVersionUID = 1L;

    public ActionTask(ActionTaskEntity entity) {
        super(entity);
    }

    public ActionTask(Workflow workflow, String name, OperatorRole operatorRole) {
        super(new ActionTaskEntity(), workflow, name, operatorRole);
    }
}
