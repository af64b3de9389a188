/*
 * The local view of the connector manager, which VDocManagers.getConnectorManager looks up by
 * JNDI.
 */
package com.galtefen.vdoc.connector.managers;

import java.util.Collection;

import javax.ejb.Local;

import com.galtefen.vdoc.connector.domain.ServiceConnector;
import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * The connector manager: the service connectors.
 */
@Local
public interface ConnectorManagerLocal {

    Collection<ServiceConnector> getServicesByParent(BaseDomain parent);
}
