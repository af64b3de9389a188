/*
 * Persists one link from a transition to a task it leads to; unlike an inlet, it carries no name
 * or flags. GraphManagerBean looks outlets up by transition alone, or by the task and transition
 * pair.
 */
package com.galtefen.vdp.graph.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * Stored state of a transition outlet: the transition leads to the task.
 */
@Entity
@Table(name = "vdp_transition_outlet")
public class TransitionOutletEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Several outlet rows may share one transition.
     */
    @ManyToOne
    private TransitionEntity transition;

    @ManyToOne
    private TaskEntity task;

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
}
