package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/**
 * Stored state of a decision task: several operators choose; the uninterrupted transition, once
 * chosen, ends the task for all of them.
 */
@Entity
@DiscriminatorValue("DecisionTask")
public class DecisionTaskEntity extends ManualTaskEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private TransitionInletEntity uninterruptedTransitionInlet;

    public TransitionInletEntity getUninterruptedTransitionInlet() {
        return uninterruptedTransitionInlet;
    }

    public void setUninterruptedTransitionInlet(TransitionInletEntity uninterruptedTransitionInlet) {
        this.uninterruptedTransitionInlet = uninterruptedTransitionInlet;
    }
}
