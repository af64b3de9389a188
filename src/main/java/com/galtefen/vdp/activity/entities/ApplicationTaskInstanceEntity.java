package com.galtefen.vdp.activity.entities;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * The stored state of an instance of a manual application task.
 */
@Entity
@DiscriminatorValue("application")
public class ApplicationTaskInstanceEntity extends TaskInstanceEntity {

    private static final long serialVersionUID = 1L;
}
