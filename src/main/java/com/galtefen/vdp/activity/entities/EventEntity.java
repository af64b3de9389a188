/*
 * Persists one named event of a workflow instance in vdp_event, together with the user it is
 * credited to and the moment it happened. The four-argument constructor fills every field, while
 * JPA loads rows through the no-argument one.
 */
package com.galtefen.vdp.activity.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * A stored event of a workflow instance (its creation, ...): its name, who and when.
 */
@Entity
@Table(name = "vdp_event")
public class EventEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Many events can reference the same workflow instance through the workflowInstance_id column.
     */
    @ManyToOne
    @JoinColumn(name = "workflowInstance_id")
    private WorkflowInstanceEntity workflowInstance;

    private String name;

    @ManyToOne
    @JoinColumn(name = "fulfiller_id")
    private User fulfiller;

    /**
     * Stored as a TIMESTAMP, so both the day and the time of day are kept.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date date;

    public EventEntity() {
    }

    /**
     * No setters exist, so the values given here stay fixed for the life of this object.
     */
    public EventEntity(WorkflowInstanceEntity workflowInstance, String name, User fulfiller, Date date) {
        this.workflowInstance = workflowInstance;
        this.name = name;
        this.fulfiller = fulfiller;
        this.date = date;
    }

    public User getFulfiller() {
        return fulfiller;
    }

    public Date getDate() {
        return date;
    }
}
