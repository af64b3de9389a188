package com.galtefen.vdp;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.galtefen.vdoc.core.exceptions.FatalException;

/**
 * Facade to the managers of the process platform (resources, forms, views, ...): session beans of the war, reached by JNDI.
 */
public final class VDPManagers {

    private VDPManagers() {
    }

    static <T> T lookup(String beanName, Class<T> view) {
        try {
            return InitialContext.doLookup("java:global/platform/" + beanName + "!" + view.getName());
        } catch (NamingException e) {
            throw new FatalException(e);
        }
    }
}
