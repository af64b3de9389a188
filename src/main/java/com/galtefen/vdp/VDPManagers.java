package com.galtefen.vdp;

import com.galtefen.vdoc.VDocManagers;

/**
 * Facade to the managers of the process platform (resources, forms, views, ...): session beans of the war, reached by JNDI through VDocManagers.lookup.
 */
public final class VDPManagers {

    private VDPManagers() {
    }
}
