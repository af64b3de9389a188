/*
 * Domain wrapper over TransitionOutletEntity that links a transition to the task it leads to. The
 * creating constructor stores both references. Each getter wraps the stored entity anew, and the
 * task goes through Task.getTask.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.graph.entities.TransitionOutletEntity;

/**
 * A transition outlet: the transition leads to the task.
 */
public class TransitionOutlet extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public TransitionOutlet(TransitionOutletEntity entity) {
        super(entity);
    }

    public TransitionOutlet(Transition transition, Task task) {
        super(new TransitionOutletEntity());
        getEntity().setTransition(transition.getEntity());
        getEntity().setTask(task.getEntity());
    }

    public TransitionOutletEntity getEntity() {
        return (TransitionOutletEntity) entity;
    }

    public Transition getTransition() {
        return new Transition(getEntity().getTransition());
    }

    public Task getTask() {
        // Returns null when no task entity is stored; otherwise it returns the subclass matching
        // the entity type.
        return Task.getTask(getEntity().getTask());
    }
}
