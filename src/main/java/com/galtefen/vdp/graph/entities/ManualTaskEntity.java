package com.galtefen.vdp.graph.entities;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import com.galtefen.vdp.role.entities.OperatorRoleEntity;

/**
 * Stored state of a task done by people: the operator role that does it.
 */
@Entity
public abstract class ManualTaskEntity extends TaskEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private OperatorRoleEntity operatorRole;

    public OperatorRoleEntity getOperatorRole() {
        return operatorRole;
    }

    public void setOperatorRole(OperatorRoleEntity operatorRole) {
        this.operatorRole = operatorRole;
    }
}
