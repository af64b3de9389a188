package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stored state of a script task: the workflow script runs it without operators.
 */
@Entity
@DiscriminatorValue("ScriptTask")
public class ScriptTaskEntity extends TaskEntity {

    private static final long serialVersionUID = 1L;
}
