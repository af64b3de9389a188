/*
 * Wraps a ServiceConnectorEntity, either loaded or new. A new one records its parent's class name
 * and id, which ConnectorManagerBean matches to find the parent's connectors.
 */
package com.galtefen.vdoc.connector.domain;

import com.galtefen.vdoc.connector.entities.ServiceConnectorEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * A service connector attached to an object (a workflow, ...), deleted with it.
 */
public class ServiceConnector extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public ServiceConnector(ServiceConnectorEntity entity) {
        super(entity);
    }

    public ServiceConnector(String name, BaseDomain parent) {
        super(new ServiceConnectorEntity());
        getEntity().setName(name);
        // getClass() gives the runtime class, so a lookup must pass an object of that same class
        // to find this connector.
        getEntity().setParentClass(parent.getClass().getName());
        getEntity().setParentId(parent.getId().toLong());
    }

    public ServiceConnectorEntity getEntity() {
        return (ServiceConnectorEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }
}
