/*
 * Domain wrapper over TransitionInletEntity that links a task to a transition under a name and
 * reads the wizard flags from the entity. After the inlet is created, onAfterCreate builds and
 * saves a TransitionInletForm named after the inlet, holding the default transition form XML.
 * FormManager.getTransitionInletForm can then find that form by the inlet's name. Task and
 * transition are rebuilt as new wrappers on each get.
 */
package com.galtefen.vdp.graph.domain;

import java.io.IOException;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.form.classes.DefaultTemplatesForms;
import com.galtefen.vdp.form.domain.TransitionInletForm;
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

    /** A new inlet gets the default form of its wizard, named after it. */
    @Override
    public void onAfterCreate(IContext context) {
        super.onAfterCreate(context);
        // The form takes the inlet's current name, which is what getTransitionInletForm later
        // matches.
        TransitionInletForm form = new TransitionInletForm(getName(), this);
        try {
            form.setOriginalXml(DefaultTemplatesForms.getFormTransition());
        } catch (IOException e) {
            // A failure to read the default template becomes an unchecked VDocException. The form
            // is then not saved, and the error propagates out of onAfterCreate.
            throw new VDocException(e);
        }
        // The form is saved through the same context that was passed to this hook.
        form.save(context);
    }

    public TransitionInletEntity getEntity() {
        return (TransitionInletEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public Task getTask() {
        // Task.getTask chooses the subclass from the entity type, so an inlet on an
        // ActionTaskEntity returns an ActionTask.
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

    /** Whether the wizard first asks the user to confirm the action (its validation page). */
    public void setNeedValidation(boolean needValidation) {
        getEntity().setNeedValidation(needValidation);
    }

    @Override
    public boolean equals(Object obj) {
        // Id-based, like Task and Transition, so an unsaved inlet equals nothing.
        return obj instanceof TransitionInlet && getId() != null && getId().toLong() == ((TransitionInlet) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }
}
