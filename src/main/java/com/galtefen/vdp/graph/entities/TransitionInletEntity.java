/*
 * Persists one link from a task to a transition it can leave by, together with a name and six
 * boolean flags that belong to that link. GraphManagerBean looks inlets up either by task alone or
 * by the task and transition pair, so that pair is what identifies a single inlet.
 */
package com.galtefen.vdp.graph.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * Stored state of a transition inlet: the task leaves through the transition (a button of the
 * task), with the settings of the transition wizard.
 */
@Entity
@Table(name = "vdp_transition_inlet")
public class TransitionInletEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Both ends of the link are many-to-one: a transition can be reached from several tasks, and a
     * task can leave by several transitions, each through its own inlet row.
     */
    @ManyToOne
    private TransitionEntity transition;

    @ManyToOne
    private TaskEntity task;

    /**
     * The flags are primitives, so a new inlet starts with all six false until each is set.
     */
    private boolean autoContinue;

    private boolean autoTerminate;

    private boolean hideActivities;

    private boolean hideActors;

    private boolean hideContinue;

    private boolean needValidation;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TransitionEntity getTransition() {
        return transition;
    }

    public void setTransition(TransitionEntity transition) {
        this.transition = transition;
    }

    public TaskEntity getTask() {
        return task;
    }

    public void setTask(TaskEntity task) {
        this.task = task;
    }

    public boolean isAutoContinue() {
        return autoContinue;
    }

    public void setAutoContinue(boolean autoContinue) {
        this.autoContinue = autoContinue;
    }

    public boolean isAutoTerminate() {
        return autoTerminate;
    }

    public void setAutoTerminate(boolean autoTerminate) {
        this.autoTerminate = autoTerminate;
    }

    public boolean isHideActivities() {
        return hideActivities;
    }

    public void setHideActivities(boolean hideActivities) {
        this.hideActivities = hideActivities;
    }

    public boolean isHideActors() {
        return hideActors;
    }

    public void setHideActors(boolean hideActors) {
        this.hideActors = hideActors;
    }

    public boolean isHideContinue() {
        return hideContinue;
    }

    public void setHideContinue(boolean hideContinue) {
        this.hideContinue = hideContinue;
    }

    public boolean isNeedValidation() {
        return needValidation;
    }

    public void setNeedValidation(boolean needValidation) {
        this.needValidation = needValidation;
    }
}
