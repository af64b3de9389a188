package org.apache.commons.configuration;

import java.net.URL;

/**
 * A properties file whose "include" lines name optional files: an included file that does not
 * exist is skipped instead of failing the load.
 */
public class OptionalIncludePropertiesConfiguration extends PropertiesConfiguration {

    public OptionalIncludePropertiesConfiguration(String fileName) throws ConfigurationException {
        super(fileName);
    }

    @Override
    boolean propertyLoaded(String key, String value) throws ConfigurationException {
        if (getIncludesAllowed() && key.equalsIgnoreCase(getInclude())) {
            for (String file : PropertyConverter.split(value, getListDelimiter(), true)) {
                URL url = ConfigurationUtils.locate(getFileSystem(), getBasePath(), interpolate(file));
                if (url != null) {
                    load(url);
                }
            }
            return false;
        }
        return super.propertyLoaded(key, value);
    }
}
