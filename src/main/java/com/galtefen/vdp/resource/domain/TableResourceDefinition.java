package com.galtefen.vdp.resource.domain;

import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

/**
 * A resource definition over an existing database table (a table catalog's definition); its views
 * are edited from the definition's home screen.
 */
public class TableResourceDefinition extends ResourceDefinition {

    private static final long serialVersionUID = 1L;

    public TableResourceDefinition(ResourceDefinitionEntity entity) {
        super(entity);
    }
}
