package com.galtefen.vdp.graph.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Stored state of a transition of a workflow's graph: tasks enter it through inlets and it leads
 * to tasks through outlets.
 */
@Entity
@Table(name = "vdp_transition")
public class TransitionEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private WorkflowEntity workflow;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkflowEntity getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        this.workflow = workflow;
    }
}
