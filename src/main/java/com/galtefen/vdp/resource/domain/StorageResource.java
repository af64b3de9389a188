package com.galtefen.vdp.resource.domain;

/**
 * A resource of a storage catalog's definition (a row of its r_sto_... table).
 */
public class StorageResource extends Resource {

    private static final long serialVersionUID = 1L;

    public StorageResource(ResourceDefinition definition) {
        super(definition);
    }
}
