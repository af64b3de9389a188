/*
 * Abstract base of ActionTask and DecisionTask that keeps the operator role on a ManualTaskEntity.
 * Each subclass supplies its own entity subtype, so the stored row matches the domain class.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.ManualTaskEntity;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A task done by the users of an operator role.
 */
public abstract class ManualTask extends Task {

    private static final long serialVersionUID = 1L;

    protected ManualTask(ManualTaskEntity entity) {
        super(entity);
    }

    protected ManualTask(ManualTaskEntity entity, Workflow workflow, String name, OperatorRole operatorRole) {
        super(entity, workflow, name);
        // This is the same entity object that Task's constructor stored. A null operatorRole
        // throws NullPointerException here, while getOperatorRole accepts a null stored role.
        entity.setOperatorRole(operatorRole.getEntity());
    }

    @Override
    public ManualTaskEntity getEntity() {
        return (ManualTaskEntity) entity;
    }

    public OperatorRole getOperatorRole() {
        return getEntity().getOperatorRole() == null ? null : new OperatorRole(getEntity().getOperatorRole());
    }
}
