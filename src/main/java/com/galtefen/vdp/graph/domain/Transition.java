/*
 * Domain wrapper over TransitionEntity that holds the transition's workflow and name. The creating
 * constructor links both on a new entity. Equality and hash follow the stored id, as in Task and
 * TransitionInlet.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.graph.entities.TransitionEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A transition of a workflow's graph: tasks enter it through inlets, it leads to tasks through
 * outlets.
 */
public class Transition extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Transition(TransitionEntity entity) {
        super(entity);
    }

    public Transition(Workflow workflow, String name) {
        super(new TransitionEntity());
        getEntity().setWorkflow(workflow.getEntity());
        getEntity().setName(name);
    }

    public TransitionEntity getEntity() {
        return (TransitionEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    @Override
    public boolean equals(Object obj) {
        // A null id means the transition is unsaved, and then it equals nothing. Two wrappers with
        // id 5 are equal even when they are separate instances.
        return obj instanceof Transition && getId() != null && getId().toLong() == ((Transition) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }
}
