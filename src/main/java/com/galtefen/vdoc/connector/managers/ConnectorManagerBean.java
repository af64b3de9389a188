/*
 * Finds the service connectors attached to an object by querying ServiceConnectorEntity on the
 * parent's runtime class name and id, and wraps each row in a ServiceConnector.
 */
package com.galtefen.vdoc.connector.managers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.Stateless;

import com.galtefen.vdoc.connector.domain.ServiceConnector;
import com.galtefen.vdoc.connector.entities.ServiceConnectorEntity;
import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * The connector manager, on the unit VDocPersistence.
 */
@Stateless
public class ConnectorManagerBean implements ConnectorManagerLocal {

    /** The connectors attached to the object. */
    @Override
    public Collection<ServiceConnector> getServicesByParent(BaseDomain parent) {
        List<ServiceConnector> services = new ArrayList<ServiceConnector>();
        // Uses BaseDomain's entity manager for the persistence unit rather than an injected one.
        // The rows are ordered by id, so the order is the same on every call.
        for (ServiceConnectorEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select s from ServiceConnectorEntity s where s.parentClass = :class and s.parentId = :id order by s.id", ServiceConnectorEntity.class)
                .setParameter("class", parent.getClass().getName()).setParameter("id", parent.getId().toLong()).getResultList()) {
            services.add(new ServiceConnector(entity));
        }
        // A parent with no connectors gives an empty list, never null.
        return services;
    }
}
