package com.galtefen.vdp.graph.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.graph.entities.TransitionInletEntity;

/**
 * A transition inlet: the task leaves through the transition. It is the task's button, named
 * after it, with the settings of the transition wizard.
 */
public class TransitionInlet extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public TransitionInlet(TransitionInletEntity entity) {
        super(entity);
    }

    public TransitionInlet(Task task, Transition transition, String name) {
        super(new TransitionInletEntity());
        getEntity().setTask(task.getEntity());
        getEntity().setTransition(transition.getEntity());
        getEntity().setName(name);
    }

    public TransitionInletEntity getEntity() {
        return (TransitionInletEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public Task getTask() {
        return Task.getTask(getEntity().getTask());
    }

    public Transition getTransition() {
        return new Transition(getEntity().getTransition());
    }

    public boolean isAutoContinue() {
        return getEntity().isAutoContinue();
    }

    public boolean isAutoTerminate() {
        return getEntity().isAutoTerminate();
    }

    public boolean isHideActivities() {
        return getEntity().isHideActivities();
    }

    public boolean isHideActors() {
        return getEntity().isHideActors();
    }

    public boolean isHideContinue() {
        return getEntity().isHideContinue();
    }

    public boolean isNeedValidation() {
        return getEntity().isNeedValidation();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TransitionInlet && getId() != null && getId().toLong() == ((TransitionInlet) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }
}
