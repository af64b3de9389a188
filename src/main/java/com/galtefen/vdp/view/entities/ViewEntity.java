package com.galtefen.vdp.view.entities;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.catalog.entities.CatalogEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;

/**
 * Stored state of a view: its name, its owner (the resource definition, catalog or process whose
 * objects it lists), its generated and custom XML definitions and its flags.
 */
@Entity
@Table(name = "vdp_view")
public class ViewEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private ResourceDefinitionEntity resourceDefinition;

    @ManyToOne
    private CatalogEntity catalog;

    @ManyToOne
    private WorkflowContainerEntity workflowContainer;

    /** The generated definition. */
    @Lob
    private byte[] xml;

    /** The definition written by hand, which replaces the generated one when set. */
    @Lob
    private byte[] customXml;

    private boolean active = true;

    private boolean mobile;

    private boolean nativeView;

    /** The view's id in its security table; null while the view is not secured. */
    private Long securityId;

    public Long getSecurityId() {
        return securityId;
    }

    public CatalogEntity getCatalog() {
        return catalog;
    }

    public void setCatalog(CatalogEntity catalog) {
        this.catalog = catalog;
    }

    public WorkflowContainerEntity getWorkflowContainer() {
        return workflowContainer;
    }

    public void setWorkflowContainer(WorkflowContainerEntity workflowContainer) {
        this.workflowContainer = workflowContainer;
    }

    public byte[] getCustomXml() {
        return customXml;
    }

    public void setCustomXml(byte[] customXml) {
        this.customXml = customXml;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isMobile() {
        return mobile;
    }

    public void setMobile(boolean mobile) {
        this.mobile = mobile;
    }

    public boolean isNativeView() {
        return nativeView;
    }

    public void setNativeView(boolean nativeView) {
        this.nativeView = nativeView;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ResourceDefinitionEntity getResourceDefinition() {
        return resourceDefinition;
    }

    public void setResourceDefinition(ResourceDefinitionEntity resourceDefinition) {
        this.resourceDefinition = resourceDefinition;
    }

    public byte[] getXml() {
        return xml;
    }

    public void setXml(byte[] xml) {
        this.xml = xml;
    }
}
