/*
 * Base domain wrapper for task entities of a workflow graph. Subclasses pass their own entity
 * subtype up through the protected constructor, which links the workflow and name. getTask goes
 * the other way, turning a loaded TaskEntity into the matching subclass. The transitions leaving a
 * task are fetched from the graph manager on each call, and equality rests on the persisted id.
 */
package com.galtefen.vdp.graph.domain;

import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.graph.entities.ActionTaskEntity;
import com.galtefen.vdp.graph.entities.DecisionTaskEntity;
import com.galtefen.vdp.graph.entities.EmbeddedWorkflowTaskEntity;
import com.galtefen.vdp.graph.entities.EndTaskEntity;
import com.galtefen.vdp.graph.entities.ScriptTaskEntity;
import com.galtefen.vdp.graph.entities.TaskEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A task of a workflow's graph. A plain task is the start or abort point of its workflow; the
 * kinds of task are its subclasses.
 */
public class Task extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Task(TaskEntity entity) {
        super(entity);
    }

    public Task(Workflow workflow, String name) {
        this(new TaskEntity(), workflow, name);
    }

    protected Task(TaskEntity entity, Workflow workflow, String name) {
        super(entity);
        entity.setWorkflow(workflow.getEntity());
        entity.setName(name);
    }

    /** The domain object of the entity's kind; null for null. */
    public static Task getTask(TaskEntity entity) {
        // The instanceof tests run on the entity subtype JPA loaded. Any other non-null entity,
        // such as a plain TaskEntity, falls through and becomes a plain Task.
        if (entity instanceof ActionTaskEntity) {
            return new ActionTask((ActionTaskEntity) entity);
        } else if (entity instanceof DecisionTaskEntity) {
            return new DecisionTask((DecisionTaskEntity) entity);
        } else if (entity instanceof EmbeddedWorkflowTaskEntity) {
            return new EmbeddedWorkflowTask((EmbeddedWorkflowTaskEntity) entity);
        } else if (entity instanceof EndTaskEntity) {
            return new EndTask((EndTaskEntity) entity);
        } else if (entity instanceof ScriptTaskEntity) {
            return new ScriptTask((ScriptTaskEntity) entity);
        }
        return entity == null ? null : new Task(entity);
    }

    public TaskEntity getEntity() {
        return (TaskEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public Workflow getWorkflow() {
        return new Workflow(getEntity().getWorkflow());
    }

    /** The transitions leaving this task. */
    public List<TransitionInlet> getTransitionInlets() {
        // Not cached: each call asks the graph manager again.
        return VDPManagers.getGraphManager().getTransitionInlets(this);
    }

    @Override
    public boolean equals(Object obj) {
        // An unsaved task with a null id equals nothing, not even itself. Wrappers of different
        // subclasses are equal when their ids match, so a Task and an EndTask that both have id 7
        // are equal.
        return obj instanceof Task && getId() != null && getId().toLong() == ((Task) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the id is truncated to int, or 0 while unsaved. For example, id
        // 42 hashes to 42.
        return getId() == null ? 0 : (int) getId().toLong();
    }
}
