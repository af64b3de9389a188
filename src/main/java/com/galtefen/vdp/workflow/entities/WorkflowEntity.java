/*
 * Holds one version of a process as a JPA row of vdp_workflow. The row carries its version
 * numbers, life-cycle status, maximum duration, script and diagram bytes and timestamps, with
 * links to its container, resource and interface definitions and its start and abort tasks. Many
 * versions point at one WorkflowContainerEntity, and WorkflowManagerBean lists them by that link
 * in id order. The getters and setters pass the stored values straight through, with no checks.
 */
package com.galtefen.vdp.workflow.entities;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.graph.entities.TaskEntity;
import com.galtefen.vdp.resource.entities.InterfaceDefinitionEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * Stored state of a workflow: one version of a workflow container, with the resource definition
 * of its documents, its script, its diagram and its start and abort tasks.
 */
@Entity
@Table(name = "vdp_workflow")
public class WorkflowEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    /**
     * Text of the form major or major.minor. WorkflowManagerBean.getNextMajorVersionNumber parses
     * the part before the first dot as an int, so a value whose major part is not an integer makes
     * it throw NumberFormatException.
     */
    private String versionNumber;

    private String srcVersionNumber;

    private int lifeCycleStatus;

    /** Maximum duration in milliseconds (views read delay/1000). */
    private long delay;

    /**
     * Stored as a large object. The getter returns the very array the entity holds, so writing
     * into it changes the entity's state without any setter call.
     */
    @Lob
    private byte[] jScript;

    @Lob
    private byte[] diagram;

    /**
     * TIMESTAMP keeps both the date and the time of day in the column. Nothing in this class fills
     * the two dates, so callers must set them.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date modifiedDate;

    /**
     * Owning side of the link to the container: many versions share one container row, and the
     * workflow list query of WorkflowManagerBean filters on this link's id.
     */
    @ManyToOne
    private WorkflowContainerEntity workflowContainer;

    @ManyToOne
    private ResourceDefinitionEntity resourceDefinition;

    @ManyToOne
    private InterfaceDefinitionEntity interfaceDefinition;

    /**
     * The start and abort tasks are separate links to TaskEntity, and each stays null until it is
     * set.
     */
    @ManyToOne
    private TaskEntity startTask;

    @ManyToOne
    private TaskEntity abortTask;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getSrcVersionNumber() {
        return srcVersionNumber;
    }

    public void setSrcVersionNumber(String srcVersionNumber) {
        this.srcVersionNumber = srcVersionNumber;
    }

    public int getLifeCycleStatus() {
        return lifeCycleStatus;
    }

    public void setLifeCycleStatus(int lifeCycleStatus) {
        this.lifeCycleStatus = lifeCycleStatus;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public byte[] getJScript() {
        return jScript;
    }

    public void setJScript(byte[] jScript) {
        this.jScript = jScript;
    }

    public byte[] getDiagram() {
        return diagram;
    }

    public void setDiagram(byte[] diagram) {
        this.diagram = diagram;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public WorkflowContainerEntity getWorkflowContainer() {
        return workflowContainer;
    }

    public void setWorkflowContainer(WorkflowContainerEntity workflowContainer) {
        this.workflowContainer = workflowContainer;
    }

    public ResourceDefinitionEntity getResourceDefinition() {
        return resourceDefinition;
    }

    public void setResourceDefinition(ResourceDefinitionEntity resourceDefinition) {
        this.resourceDefinition = resourceDefinition;
    }

    public InterfaceDefinitionEntity getInterfaceDefinition() {
        return interfaceDefinition;
    }

    public void setInterfaceDefinition(InterfaceDefinitionEntity interfaceDefinition) {
        this.interfaceDefinition = interfaceDefinition;
    }

    public TaskEntity getStartTask() {
        return startTask;
    }

    public void setStartTask(TaskEntity startTask) {
        this.startTask = startTask;
    }

    public TaskEntity getAbortTask() {
        return abortTask;
    }

    public void setAbortTask(TaskEntity abortTask) {
        this.abortTask = abortTask;
    }
}
