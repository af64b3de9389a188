package com.galtefen.vdp.runtime.services;

import java.util.Date;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.base.BaseService;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.runtime.domain.Node;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * The workflow service: the engine steps of a process document, each passing the waiting node of a
 * transition through the synchronized engine.
 */
@Stateless
public class WorkflowServiceBean extends BaseService implements WorkflowServiceLocal {

    private static final long serialVersionUID = 1L;

    /** A created process document: its creation event (by its creator), then the node of each transition leaving the start task (none without a start task). */
    @Override
    public void start(IContext context, WorkflowInstance workflowInstance) {
        Event.create(workflowInstance, "create", workflowInstance.getCreatedBy(), new Date());
        Task startTask = workflowInstance.getWorkflow().getStartTask();
        if (startTask == null) {
            return;
        }
        for (TransitionInlet inlet : startTask.getTransitionInlets()) {
            VDPServices.getSynchronizedEngineService().passThroughtNode(context, new Node(workflowInstance, inlet.getTransition(), 2));
        }
    }

    /**
     * The fulfiller acts for the addressee on the task instance (as stored in this transaction) along the
     * inlet's transition; when that ends the instance, the transition's node is passed.
     */
    @Override
    public boolean terminate(User fulfiller, User addressee, TaskInstance taskInstance, TransitionInlet transitionInlet, String comment) {
        ManualTaskInstance stored = (ManualTaskInstance) VDPManagers.getActivityManager().getTaskInstance(taskInstance.getId());
        if (stored.fulfil(fulfiller, addressee, transitionInlet.getTransition(), comment, new Date())) {
            IContext context = () -> fulfiller;
            VDPServices.getSynchronizedEngineService().passThroughtNode(context,
                    new Node(stored.getWorkflowInstance(), transitionInlet.getTransition(), 2));
        }
        return true;
    }
}
