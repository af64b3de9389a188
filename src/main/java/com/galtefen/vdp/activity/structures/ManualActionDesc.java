package com.galtefen.vdp.activity.structures;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.activity.domain.Choice;
import com.galtefen.vdp.activity.domain.DecisionTaskInstance;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.graph.domain.TransitionInlet;

/**
 * One manual action in the history of a workflow instance: who ended a task instance (or made a choice
 * on a decision), when, and along which transition inlet (null when aborted or not known).
 */
public class ManualActionDesc implements IResourceHistory.IEvent, Serializable {

    private static final long serialVersionUID = 1L;

    private final User fulfiller;

    private final Date date;

    private final TransitionInlet transitionInlet;

    /** The end of a task instance: by its first fulfiller when done, by the workflow's aborter when aborted. */
    public ManualActionDesc(ManualTaskInstance taskInstance, TransitionInlet transitionInlet) {
        Collection<User> fulfillers = taskInstance.getFulfillers();
        this.fulfiller = taskInstance.getStatus() == 128 || fulfillers.isEmpty() ? taskInstance.getWorkflowInstance().getAborter()
                : fulfillers.iterator().next();
        this.date = taskInstance.getEndDate();
        this.transitionInlet = transitionInlet;
    }

    public ManualActionDesc(ManualTaskInstance taskInstance) {
        this(taskInstance, null);
    }

    public ManualActionDesc(DecisionTaskInstance taskInstance, Choice choice, TransitionInlet transitionInlet) {
        this.fulfiller = choice.getFulfiller();
        this.date = choice.getDate();
        this.transitionInlet = transitionInlet;
    }

    @Override
    public Date getDate() {
        return date;
    }

    @Override
    public User getFulfiller() {
        return fulfiller;
    }

    public TransitionInlet getTransitionInlet() {
        return transitionInlet;
    }
}
