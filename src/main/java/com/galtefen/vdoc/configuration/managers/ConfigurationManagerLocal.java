package com.galtefen.vdoc.configuration.managers;

import javax.ejb.Local;

import com.galtefen.vdoc.configuration.domain.Configuration;

/**
 * Stored configurations.
 */
@Local
public interface ConfigurationManagerLocal {

    /** @return the configuration of that name, or null */
    Configuration getConfigurationByName(String name);

    /** Stores the configuration and gives back the stored one. */
    Configuration save(Configuration configuration);
}
