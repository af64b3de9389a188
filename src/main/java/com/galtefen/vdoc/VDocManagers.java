/*
 * Gives static access to the core's session beans by JNDI. Each getter passes a bean name and its
 * local view to lookup, which builds the name java:global/platform/<bean>!<view class name>. No
 * reference is kept, so every call does a new lookup.
 */
package com.galtefen.vdoc;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.galtefen.vdoc.configuration.managers.ConfigurationManagerLocal;
import com.galtefen.vdoc.connector.managers.ConnectorManagerLocal;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.directory.managers.DirectoryManager;
import com.galtefen.vdoc.core.managers.CoreManagerLocal;
import com.galtefen.vdoc.security.managers.SecurityManagerLocal;
import com.galtefen.vdoc.security.managers.SecurityTableManagerLocal;

/**
 * Facade to the managers of the core (configuration, security, directory, ...): session beans of the war, reached by JNDI.
 */
public final class VDocManagers {

    private VDocManagers() {
    }

    public static <T> T lookup(String beanName, Class<T> view) {
        try {
            // For example, getDirectoryManager looks up
            // java:global/platform/DirectoryManagerBean!com.galtefen.vdoc.directory.managers.DirectoryManager,
            // so the bean name must match the deployed bean's name.
            return InitialContext.doLookup("java:global/platform/" + beanName + "!" + view.getName());
        } catch (NamingException e) {
            // A failed lookup becomes a FatalException, which needs no throws clause, so callers
            // handle no NamingException.
            throw new FatalException(e);
        }
    }

    public static DirectoryManager getDirectoryManager() {
        return lookup("DirectoryManagerBean", DirectoryManager.class);
    }

    public static ConfigurationManagerLocal getConfigurationManager() {
        return lookup("ConfigurationManagerBean", ConfigurationManagerLocal.class);
    }

    public static CoreManagerLocal getCoreManager() {
        return lookup("CoreManagerBean", CoreManagerLocal.class);
    }

    public static SecurityManagerLocal getSecurityManager() {
        return lookup("SecurityManagerBean", SecurityManagerLocal.class);
    }

    public static SecurityTableManagerLocal getSecurityTableManager() {
        return lookup("SecurityTableManagerBean", SecurityTableManagerLocal.class);
    }

    public static ConnectorManagerLocal getConnectorManager() {
        return lookup("ConnectorManagerBean", ConnectorManagerLocal.class);
    }
}
