package com.galtefen.vdp.resource.domain;

/**
 * A resource of a storage catalog's definition (a row of its r_sto_... table).
 */
public class StorageResource extends Resource {

    private static final long serialVersionUID = 1L;

    public StorageResource(ResourceDefinition definition) {
        super(definition);
    }

    /** A created storage resource sends the complementary mails of its definition. */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();
        com.galtefen.vdp.VDPServices.getSynchronizedEngineService().proceedResourceCreation(this);
    }
}
