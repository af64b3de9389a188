/*
 * Local EJB view of the workflow manager. In WorkflowManagerBean, single lookups return null when
 * nothing matches, and the list methods build new lists sorted by id or by task order.
 */
package com.galtefen.vdp.workflow.managers;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * The workflow manager: workflow containers, their versions and their documents.
 */
@Local
public interface WorkflowManagerLocal {

    WorkflowContainer getWorkflowContainer(Object id);

    Workflow getWorkflow(Object id);

    List<Workflow> getWorkflows(WorkflowContainer workflowContainer);

    /**
     * Returns the next major version as text such as "3.0".
     */
    String getNextMajorVersionNumber(WorkflowContainer workflowContainer);

    List<Workflow> getChildWorkflows(Workflow workflow, boolean distinct);

    List<WorkflowInstance> getWorkflowInstances(Workflow workflow);
}
