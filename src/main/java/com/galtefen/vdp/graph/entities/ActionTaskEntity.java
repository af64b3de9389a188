package com.galtefen.vdp.graph.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Stored state of an action task: one operator fulfils it by choosing a transition.
 */
@Entity
@DiscriminatorValue("ActionTask")
public class ActionTaskEntity extends ManualTaskEntity {

    private static final long serialVersionUID = 1L;
}
