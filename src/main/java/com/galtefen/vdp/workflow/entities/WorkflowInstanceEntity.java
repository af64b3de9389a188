/*
 * Holds one process document as a row of vdp_workflow_instance, linked to the workflow version it
 * runs, its creator and its aborter. The document's values are reached through resourceId, and its
 * permissions through securityId, which WorkflowInstanceEntitySecurity rows also carry. Task
 * instances and events are the inverse side of their links, which are owned by the
 * workflowInstance field of those entities.
 */
package com.galtefen.vdp.workflow.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.User;

/**
 * Stored state of a process document: its workflow version, status, creator and security id;
 * its values are the row resourceId of its catalog's data table.
 */
@Entity
@Table(name = "vdp_workflow_instance")
public class WorkflowInstanceEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    @ManyToOne
    private WorkflowEntity workflow;

    private int status;

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @ManyToOne
    private User createdBy;

    @ManyToOne
    private User aborter;

    /**
     * Boxed Long, so the column can hold null when no security id is assigned.
     */
    private Long securityId;

    private Long resourceId;

    /**
     * Inverse side: JPA stores the link from TaskInstanceEntity.workflowInstance, so adding to
     * this list alone persists nothing. The list is loaded lazily and sorted by id.
     */
    @javax.persistence.OneToMany(mappedBy = "workflowInstance")
    @javax.persistence.OrderBy("id")
    private java.util.List<com.galtefen.vdp.activity.entities.TaskInstanceEntity> taskInstances = new java.util.ArrayList<com.galtefen.vdp.activity.entities.TaskInstanceEntity>();

    /**
     * Loaded eagerly with the instance and sorted by date, and the LinkedHashSet keeps that order
     * when iterated.
     */
    @javax.persistence.OneToMany(mappedBy = "workflowInstance", fetch = javax.persistence.FetchType.EAGER)
    @javax.persistence.OrderBy("date")
    private java.util.Set<com.galtefen.vdp.activity.entities.EventEntity> events = new java.util.LinkedHashSet<com.galtefen.vdp.activity.entities.EventEntity>();

    public WorkflowEntity getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        this.workflow = workflow;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public User getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(User createdBy) {
        this.createdBy = createdBy;
    }

    public User getAborter() {
        return aborter;
    }

    public void setAborter(User aborter) {
        this.aborter = aborter;
    }

    public Long getSecurityId() {
        return securityId;
    }

    public void setSecurityId(Long securityId) {
        this.securityId = securityId;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Returns the live collection held by the entity, not a copy.
     */
    public java.util.List<com.galtefen.vdp.activity.entities.TaskInstanceEntity> getTaskInstances() {
        return taskInstances;
    }

    public java.util.Set<com.galtefen.vdp.activity.entities.EventEntity> getEvents() {
        return events;
    }
}
