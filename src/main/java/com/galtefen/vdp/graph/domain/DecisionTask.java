/*
 * Domain wrapper over DecisionTaskEntity that adds the uninterrupted transition inlet reference.
 * The creating constructor passes a new entity to ManualTask, which sets the workflow, name and
 * operator role. getEntity narrows the shared entity field to this subtype.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.DecisionTaskEntity;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A manual task on which several operators choose; its uninterrupted transition, once chosen,
 * ends it for all.
 */
public class DecisionTask extends ManualTask {

    private static final long serialVersionUID = 1L;

    public DecisionTask(DecisionTaskEntity entity) {
        super(entity);
    }

    public DecisionTask(Workflow workflow, String name, OperatorRole operatorRole) {
        super(new DecisionTaskEntity(), workflow, name, operatorRole);
    }

    @Override
    public DecisionTaskEntity getEntity() {
        return (DecisionTaskEntity) entity;
    }

    public TransitionInlet getUninterruptedTransitionInlet() {
        // Builds a new TransitionInlet on every call, so compare results with equals, which
        // TransitionInlet bases on the id, rather than with ==.
        return getEntity().getUninterruptedTransitionInlet() == null ? null : new TransitionInlet(getEntity().getUninterruptedTransitionInlet());
    }

    public void setUninterruptedTransitionInlet(TransitionInlet transitionInlet) {
        // Passing null clears the stored reference.
        getEntity().setUninterruptedTransitionInlet(transitionInlet == null ? null : transitionInlet.getEntity());
    }
}
