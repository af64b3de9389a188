package com.galtefen.vdoc.connector.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * Stored state of a service connector: its name and the object it is attached to (class and id).
 */
@Entity
@Table(name = "vdoc_service_connector")
public class ServiceConnectorEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private String parentClass;

    private Long parentId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentClass() {
        return parentClass;
    }

    public void setParentClass(String parentClass) {
        this.parentClass = parentClass;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
