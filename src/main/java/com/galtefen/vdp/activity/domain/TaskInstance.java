package com.galtefen.vdp.activity.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.domain.QueryResult;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdp.activity.entities.TaskInstanceEntity;
import com.galtefen.vdp.activity.entities.TaskOperatorsEntity;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * A task of the graph reached by a workflow instance. Status 2 = started, 32 = done, 128 = aborted.
 */
public abstract class TaskInstance extends BaseDomain implements ITaskInstance {

    private static final long serialVersionUID = 1L;

    private transient WorkflowInstance workflowInstance;

    protected TaskInstance(TaskInstanceEntity entity) {
        super(entity);
    }

    public TaskInstanceEntity getEntity() {
        return (TaskInstanceEntity) entity;
    }

    public int getStatus() {
        return getEntity().getStatus();
    }

    public Task getTask() {
        return (Task) QueryResult.toDomain(getEntity().getTask());
    }

    /** The workflow instance: the one given to initWorkflowInstance, else its stored one. */
    public WorkflowInstance getWorkflowInstance() {
        if (workflowInstance == null) {
            workflowInstance = (WorkflowInstance) QueryResult.toDomain(getEntity().getWorkflowInstance());
        }
        return workflowInstance;
    }

    /** Shares a caller's workflow instance object (with the values it holds) with this task instance. */
    public void initWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    /** The transition the instance ended by, or null. */
    public Transition getTransition() {
        return (Transition) QueryResult.toDomain(getEntity().getTransition());
    }

    /** When the instance ended (done or aborted), or null. */
    public Date getEndDate() {
        return getEntity().getEndDate();
    }

    /** The operator rows of the instance in a status (1 to do, 32 done). */
    public List<TaskOperators> getTaskOperators(int status) {
        List<TaskOperators> result = new ArrayList<TaskOperators>();
        for (TaskOperatorsEntity operators : getEntity().getTaskOperators()) {
            if (operators.getStatus() == status) {
                result.add(new TaskOperators(operators));
            }
        }
        return result;
    }
}
