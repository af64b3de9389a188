package com.galtefen.vdp.runtime.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.exceptions.UnavailableTransitionException;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * A point of a workflow instance on a transition of its graph. Status 2: waiting to pass to the tasks
 * the transition leads to.
 */
public class Node implements Serializable {

    private static final long serialVersionUID = 1L;

    private final WorkflowInstance workflowInstance;

    private final Transition transition;

    private final int status;

    public Node(WorkflowInstance workflowInstance, Transition transition, int status) {
        this.workflowInstance = workflowInstance;
        this.transition = transition;
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public Transition getTransition() {
        return transition;
    }

    /**
     * Passes to the tasks the transition leads to: a manual task gets a started instance with one
     * operator row per user of its role; an end task ends the workflow instance. Gives the instances made.
     */
    public Collection<TaskInstance> passThrough(IContext context) {
        List<TaskInstance> taskInstances = new ArrayList<TaskInstance>();
        for (TransitionOutlet outlet : VDPManagers.getGraphManager().getTransitionOutletByTransition(transition)) {
            Task task = outlet.getTask();
            if (task instanceof ManualTask) {
                ManualTaskInstance taskInstance = ManualTaskInstance.create(workflowInstance, (ManualTask) task);
                for (User user : VDPServices.getSynchronizedEngineService().evaluateRole(context, ((ManualTask) task).getOperatorRole(),
                        taskInstance, true)) {
                    taskInstance.addOperator(user, user);
                }
                taskInstances.add(taskInstance);
            } else if (task instanceof EndTask) {
                workflowInstance.setStatus(32);
            } else {
                throw new UnavailableTransitionException();
            }
        }
        return taskInstances;
    }
}
