package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stored state of an end task: a document reaching it is finished.
 */
@Entity
@DiscriminatorValue("EndTask")
public class EndTaskEntity extends TaskEntity {

    private static final long serialVersionUID = 1L;
}
