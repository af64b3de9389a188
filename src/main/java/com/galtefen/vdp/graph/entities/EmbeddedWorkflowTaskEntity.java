/*
 * Persists a task row in the shared task table with one extra link, to the workflow it runs;
 * GraphManagerBean queries that link to list every task that embeds a given workflow.
 */
package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Stored state of a task that runs a child document of another workflow.
 */
@Entity
@DiscriminatorValue("EmbeddedWorkflowTask")
public class EmbeddedWorkflowTaskEntity extends TaskEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Many tasks can point at the same embedded workflow.
     */
    @ManyToOne
    private WorkflowEntity embeddedWorkflow;

    public WorkflowEntity getEmbeddedWorkflow() {
        return embeddedWorkflow;
    }

    public void setEmbeddedWorkflow(WorkflowEntity embeddedWorkflow) {
        this.embeddedWorkflow = embeddedWorkflow;
    }
}
