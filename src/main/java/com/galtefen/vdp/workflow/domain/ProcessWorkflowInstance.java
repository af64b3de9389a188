package com.galtefen.vdp.workflow.domain;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * A process document: the workflow instance a user creates from a process workflow (the type creation
 * permissions are given for).
 */
public class ProcessWorkflowInstance extends WorkflowInstance {

    private static final long serialVersionUID = 1L;

    public ProcessWorkflowInstance(WorkflowInstanceEntity entity) {
        super(entity);
    }

    public ProcessWorkflowInstance(Workflow workflow, User creator) {
        super(workflow, creator);
    }
}
