package com.galtefen.vdp;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.galtefen.vdoc.core.exceptions.FatalException;

/**
 * Facade to the services of the process platform (workflow, views, locks): session beans of the war, reached by JNDI.
 */
public final class VDPServices {

    private VDPServices() {
    }

    static <T> T lookup(String beanName, Class<T> view) {
        try {
            return InitialContext.doLookup("java:global/platform/" + beanName + "!" + view.getName());
        } catch (NamingException e) {
            throw new FatalException(e);
        }
    }
}
