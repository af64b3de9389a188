/*
 * Local EJB contract that WorkflowServiceBean implements. start opens a document's flow from its
 * start task. terminate fulfils a manual task and then passes its transition's node.
 */
package com.galtefen.vdp.runtime.services;

import javax.ejb.Local;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * The workflow service: starts process documents and terminates their tasks.
 */
@Local
public interface WorkflowServiceLocal {

    void start(IContext context, WorkflowInstance workflowInstance);

    /**
     * WorkflowServiceBean's implementation returns true in every case, whether or not the task was
     * ended.
     */
    boolean terminate(User fulfiller, User addressee, TaskInstance taskInstance, TransitionInlet transitionInlet, String comment);
}
