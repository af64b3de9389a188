package org.apache.commons.configuration;

/**
 * The program's configuration: a custom configuration whose values override a default one, and
 * values set at run time (the database configuration) that override both.
 */
public class CustomConfiguration extends CompositeConfiguration {

    private Configuration defaultConfiguration;

    private Configuration customConfiguration;

    public void setDefaultConfiguration(Configuration configuration) {
        defaultConfiguration = replace(defaultConfiguration, configuration);
    }

    public void setCustomConfiguration(Configuration configuration) {
        customConfiguration = replace(customConfiguration, configuration);
        // the custom configuration is looked up before the default one
        if (defaultConfiguration != null) {
            removeConfiguration(defaultConfiguration);
            addConfiguration(defaultConfiguration);
        }
    }

    private Configuration replace(Configuration old, Configuration configuration) {
        if (old != null) {
            removeConfiguration(old);
        }
        if (configuration != null) {
            addConfiguration(configuration);
        }
        return configuration;
    }
}
