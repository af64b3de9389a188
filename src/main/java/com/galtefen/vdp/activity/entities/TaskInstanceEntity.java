/*
 * Base mapping of every kind of task instance, such as the decision kind. Single-table inheritance
 * stores all kinds in vdp_task_instance, and the kind column decides which subclass a row loads
 * as. An instance links its workflow instance and graph task and keeps a status code, start and
 * end times, the transition it ended by and a comment. Its operator rows are loaded eagerly,
 * ordered by id.
 */
package com.galtefen.vdp.activity.entities;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.graph.entities.TaskEntity;
import com.galtefen.vdp.graph.entities.TransitionEntity;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * The stored state of a task instance: one task of the graph reached by a workflow instance. Status 2 =
 * started, 32 = done, 128 = aborted. The kinds share the table vdp_task_instance.
 */
@Entity
@Table(name = "vdp_task_instance")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "kind")
public abstract class TaskInstanceEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    @JoinColumn(name = "workflowInstance_id")
    private WorkflowInstanceEntity workflowInstance;

    @ManyToOne
    @JoinColumn(name = "task_id")
    private TaskEntity task;

    /**
     * A raw int with no check on its value, so setStatus accepts any number, not only the
     * documented codes.
     */
    private int status;

    /** Column createdDate, endDate column maxEndedDate: the names the view requests read (dyn_CreationDate, dyn_Delay). */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "createdDate")
    private Date creationDate;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "maxEndedDate")
    private Date endDate;

    /** The transition the instance ended by. */
    @ManyToOne
    @JoinColumn(name = "transition_id")
    private TransitionEntity transition;

    private String comment;

    /**
     * Unlike a decision instance's choices, this set has no cascade. TaskOperatorsEntity rows must
     * therefore be persisted on their own, with their setTaskInstance pointing at this instance,
     * since that side owns the link.
     */
    @OneToMany(mappedBy = "taskInstance", fetch = FetchType.EAGER)
    @OrderBy("id")
    private Set<TaskOperatorsEntity> taskOperators = new LinkedHashSet<TaskOperatorsEntity>();

    public WorkflowInstanceEntity getWorkflowInstance() {
        return workflowInstance;
    }

    public void setWorkflowInstance(WorkflowInstanceEntity workflowInstance) {
        this.workflowInstance = workflowInstance;
    }

    public TaskEntity getTask() {
        return task;
    }

    public void setTask(TaskEntity task) {
        this.task = task;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Writes the maxEndedDate column, which the view requests read as the delay.
     */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public TransitionEntity getTransition() {
        return transition;
    }

    public void setTransition(TransitionEntity transition) {
        this.transition = transition;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * The set is live and ordered by id when loaded. An operator only added here is not stored,
     * because this side neither owns the link nor cascades.
     */
    public Set<TaskOperatorsEntity> getTaskOperators() {
        return taskOperators;
    }
}
