package com.galtefen.vdp.workflow.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * A permission row of the process documents' security: the subject given the permission on the
 * documents (WorkflowInstanceEntity.securityId) of the security id.
 */
@Entity
@Table(name = "vdp_workflow_instance_sec")
public class WorkflowInstanceEntitySecurity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private long securityId;

    private long permissionId;

    private String subjectUri;
}
