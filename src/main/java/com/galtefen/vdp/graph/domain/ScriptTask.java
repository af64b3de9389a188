/*
 * Domain wrapper over ScriptTaskEntity. The creating constructor gives Task a new entity that
 * links workflow and name. Task.getTask returns this class for a ScriptTaskEntity.
 */
package com.galtefen.vdp.graph.domain;

import com.galtefen.vdp.graph.entities.ScriptTaskEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * A task that the workflow script runs, without operators.
 */
public class ScriptTask extends Task {

    private static final long serialVersionUID = 1L;

    public ScriptTask(ScriptTaskEntity entity) {
        super(entity);
    }

    public ScriptTask(Workflow workflow, String name) {
        super(new ScriptTaskEntity(), workflow, name);
    }
}
