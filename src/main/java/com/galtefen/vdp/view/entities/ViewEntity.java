package com.galtefen.vdp.view.entities;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * Stored state of a view: its name, the resource definition it lists and its XML definition.
 */
@Entity
@Table(name = "vdp_view")
public class ViewEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private ResourceDefinitionEntity resourceDefinition;

    @Lob
    private byte[] xml;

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
