/*
 * Declares the local EJB view of the graph lookups that GraphManagerBean implements: tasks by key
 * or by workflow, the tasks that embed a workflow, and transition inlets and outlets by key, task,
 * transition or task instance.
 */
package com.galtefen.vdp.graph.managers;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * The graph manager: the tasks and transitions of the workflows.
 */
@Local
public interface GraphManagerLocal {

    /**
     * The key may be any object whose text is a number, since the implementation parses its
     * toString.
     */
    Task getTask(Object id);

    List<Task> getTasks(Workflow workflow);

    List<ManualTask> getManualTasks(Workflow workflow);

    List<EmbeddedWorkflowTask> getEmbeddedWorkflowTasks(Workflow embeddedWorkflow);

    TransitionInlet getTransitionInlet(Object id);

    TransitionInlet getTransitionInlet(Task task, Transition transition);

    /** The inlet a task instance ended by (its task on its transition), or null. */
    TransitionInlet getTransitionInletFromTaskInstance(com.galtefen.vdp.activity.domain.TaskInstance taskInstance);

    List<TransitionInlet> getTransitionInlets(Task task);

    TransitionOutlet getTransitionOutlet(Task task, Transition transition);

    List<TransitionOutlet> getTransitionOutletByTransition(Transition transition);
}
