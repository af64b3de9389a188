package com.galtefen.vdp.storage.tool;

import java.util.Hashtable;
import java.util.Iterator;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

/**
 * Definitions of the storage: where the program's databases are found.
 */
public final class DEF {

    /** Settings key of the default datasource's JNDI name. */
    public static final String DATASOURCE_JNDI = "com.vdoc.datasource.jndi";

    /** True when the code runs inside the deployed program (set at start). */
    public static boolean isInsideVDocContext = false;

    private DEF() {
    }

    /** The JNDI name of the program's own datasource. */
    public static String getDataSourceJndiName() {
        return ConfigurationHelper.getString(DATASOURCE_JNDI);
    }

    /**
     * The JNDI name of a named datasource: the setting "com.vdoc.datasource.jndi.<name>" when
     * there is one, else the name itself.
     */
    public static String getDataSourceJndiName(String name) {
        return ConfigurationHelper.getString(DATASOURCE_JNDI + "." + name, name);
    }

    /** The environment of the naming context: the "java.naming.*" settings, none in the host. */
    public static Hashtable<String, Object> getInitialContextEnvironement() {
        Hashtable<String, Object> environment = new Hashtable<>();
        for (Iterator<?> keys = ConfigurationHelper.getKeys("java.naming"); keys.hasNext();) {
            String key = (String) keys.next();
            environment.put(key, ConfigurationHelper.getString(key));
        }
        return environment;
    }
}
