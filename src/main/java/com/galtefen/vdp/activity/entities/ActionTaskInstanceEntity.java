package com.galtefen.vdp.activity.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The stored state of an instance of a manual action task.
 */
@Entity
@DiscriminatorValue("action")
public class ActionTaskInstanceEntity extends TaskInstanceEntity {

    private static final long serialVersionUID = 1L;
}
