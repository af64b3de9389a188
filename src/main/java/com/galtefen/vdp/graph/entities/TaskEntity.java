package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Stored state of a task of a workflow's graph; the kinds of task share the table, told apart by
 * their discriminator. A plain task is a start or abort point.
 */
@Entity
@Table(name = "vdp_task")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorValue("Task")
public class TaskEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /** Maximum duration in milliseconds. */
    private long delay;

    @ManyToOne
    private WorkflowEntity workflow;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public WorkflowEntity getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        this.workflow = workflow;
    }
}
