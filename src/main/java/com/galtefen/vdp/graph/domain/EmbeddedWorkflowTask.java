/*
 * Domain wrapper over EmbeddedWorkflowTaskEntity holding the workflow this task embeds. Task's
 * constructor links the owning workflow and the name, then setEmbeddedWorkflow stores the embedded
 * workflow on the same entity.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.EmbeddedWorkflowTaskEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A task that runs a child document of another workflow.
 */
public class EmbeddedWorkflowTask extends Task {

    private static final long serialVersionUID = 1L;

    public EmbeddedWorkflowTask(EmbeddedWorkflowTaskEntity entity) {
        super(entity);
    }

    public EmbeddedWorkflowTask(Workflow workflow, String name, Workflow embeddedWorkflow) {
        super(new EmbeddedWorkflowTaskEntity(), workflow, name);
        // Goes through the setter, so a null embedded workflow is stored as null instead of
        // throwing.
        setEmbeddedWorkflow(embeddedWorkflow);
    }

    @Override
    public EmbeddedWorkflowTaskEntity getEntity() {
        return (EmbeddedWorkflowTaskEntity) entity;
    }

    public Workflow getEmbeddedWorkflow() {
        // Null when nothing is stored; otherwise a fresh Workflow wrapper on each call.
        return getEntity().getEmbeddedWorkflow() == null ? null : new Workflow(getEntity().getEmbeddedWorkflow());
    }

    public void setEmbeddedWorkflow(Workflow embeddedWorkflow) {
        getEntity().setEmbeddedWorkflow(embeddedWorkflow == null ? null : embeddedWorkflow.getEntity());
    }
}
