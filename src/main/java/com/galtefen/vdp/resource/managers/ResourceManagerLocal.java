package com.galtefen.vdp.resource.managers;

import javax.ejb.Local;

import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * The resource manager: resource definitions and their resources.
 */
@Local
public interface ResourceManagerLocal {

    ResourceDefinition getResourceDefinition(Object key);
}
