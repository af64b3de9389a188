package com.galtefen.vdp.resource.services;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * Builds the data tables of resource definitions and catalogs. A caller records the work in its
 * transaction; the tables are created, altered or dropped when it completes.
 */
public interface ResourceTableService {

    void generateDataTable(Catalog catalog);

    void generateDataTable(ResourceDefinition resourceDefinition);

    void removeResourceDefinitionForeignKeys(ResourceDefinition resourceDefinition);

    void removeResourceDefinitionForeignKeys(Catalog catalog);

    void deleteProperty(Property property);

    void deleteProcessCatalog(Catalog catalog);

    void cleanEJB();
}
