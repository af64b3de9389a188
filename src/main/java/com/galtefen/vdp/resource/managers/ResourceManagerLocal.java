package com.galtefen.vdp.resource.managers;

import com.galtefen.vdp.catalog.domain.Catalog;
import javax.ejb.Local;

import java.util.List;

import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * The resource manager: resource definitions and their resources.
 */
@Local
public interface ResourceManagerLocal {

    /** The definition of an id (a number or its text) or of a protocol URI, or null. */
    ResourceDefinition getResourceDefinition(Object key);

    Resource getResource(Object key, ResourceDefinition definition);

    List<Resource> getResources(ResourceDefinition definition);

    /** The resource definitions of a catalog, in id order. */
    List<ResourceDefinition> getResourceDefinitions(Catalog catalog);
}
