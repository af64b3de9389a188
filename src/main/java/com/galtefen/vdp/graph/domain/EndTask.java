/*
 * Domain wrapper over EndTaskEntity. Creating one gives Task a new entity that links workflow and
 * name. Task.getTask picks this class for an EndTaskEntity.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.EndTaskEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A task that finishes the documents reaching it.
 */
public class EndTask extends Task {

    private static final long serialVersionUID = 1L;

    public EndTask(EndTaskEntity entity) {
        super(entity);
    }

    public EndTask(Workflow workflow, String name) {
        super(new EndTaskEntity(), workflow, name);
    }
}
