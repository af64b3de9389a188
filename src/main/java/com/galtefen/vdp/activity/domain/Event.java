/*
 * Domain view of one history entry of a workflow instance, created and stored through the static
 * factory and read through the IEvent getters.
 */
package com.galtefen.vdp.activity.domain;

import java.util.Date;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.activity.entities.EventEntity;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * An event of a workflow instance (its creation, ...), an entry of its history.
 */
public class Event extends BaseDomain implements IResourceHistory.IEvent {

    private static final long serialVersionUID = 1L;

    public Event(EventEntity entity) {
        super(entity);
    }

    /** Stores a new event of the workflow instance. */
    public static Event create(WorkflowInstance workflowInstance, String name, User fulfiller, Date date) {
        WorkflowInstanceEntity workflowInstanceEntity = (WorkflowInstanceEntity) getEntityObject(workflowInstance);
        Event event = new Event(new EventEntity(workflowInstanceEntity, name, fulfiller, date));
        // The event is saved before it joins the instance's list, so that list only gets a stored
        // entity.
        event.saveNoEvents();
        // Adding it to the loaded instance's events keeps its in-memory history current without
        // reloading it.
        workflowInstanceEntity.getEvents().add((EventEntity) event.entity);
        return event;
    }

    @Override
    public Date getDate() {
        return ((EventEntity) entity).getDate();
    }

    @Override
    public User getFulfiller() {
        return ((EventEntity) entity).getFulfiller();
    }
}
