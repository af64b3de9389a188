package com.galtefen.vdoc.core.helpers;

import com.galtefen.commons.cache.CacheHelper;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.configuration.domain.Configuration;
import com.galtefen.vdoc.core.EJBConstants;
import com.galtefen.vdp.storage.tool.DEF;
import com.galtefen.vdp.utils.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.configuration.CustomConfiguration;
import org.apache.commons.configuration.OptionalIncludePropertiesConfiguration;
import org.jboss.cache.notifications.annotation.CacheListener;
import org.jboss.cache.notifications.annotation.NodeModified;
import org.jboss.cache.notifications.event.NodeModifiedEvent;

/**
 * CONFIGURATION.
 * 
 * Helper to get configuration from property files and the database configuration.
 */
public final class ConfigurationHelper {
    public static final Logger log = Logger.getLogger(ConfigurationHelper.class);

    /**
     * core resource properties.
     */
    public static final String CORE_RESOURCE_PROPERTIES = "CoreResources.properties";

    /**
     * custom resource properties.
     */
    public static final String CUSTOM_RESOURCE_PROPERTIES = "CustomResources.properties";

    /**
     * property to get the default language configured for the application.
     */
    public static final String PROPERTY_DEFAULT_LANGUAGE = "services.TranslationService.translation.default_language";

    /**
     * property to get the supported languages for the application.
     */
    public static final String PROPERTY_SUPPORTED_LANGUAGES = "services.TranslationService.translation.available_languages";

    /**
     * property to determine if default language is forced when user is anonymous
     */
    public static final String PROPERTY_ANONYMOUS_FORCE_DEFAULT_LANGUAGE = "services.TranslationService.translation.anonymous.force.default_language";

    /**
     * Name of the cache used to send an alert to every servers on modification.
     */
    public static final String CACHE_ALERT_KEY = "/com.galtefen.vdoc.core.helpers.ConfigurationHelper.ALERT";

    /**
     * Beginning of the source string used to parametrize a variable.
     */
    private static final String START_TOKEN = "${";

    /**
     * End of the source string used to parametrize a variable.
     */
    private static final String END_TOKEN = "}";

    /**
     * used for property interpolation.
     */
    private static Hashtable standardVariables = new Hashtable();

    /**
     * custom defined configuration.
     */
    private static volatile CustomConfiguration configuration = null;

    static {

        // Runs before the cluster check below, which reads the configuration loaded here.
        refresh(false);


        if (DEF.isInsideVDocContext && ConfigurationHelper.getBoolean("com.galtefen.isClusterServer", false)) {
            // Only cluster servers listen for the alert node, so only they reload when another
            // server calls refresh(true).
            CacheHelper.addCacheListener(new ConfigurationAlertListener());
        }
    }

    private static void loadDbConfiguration(CustomConfiguration configuration, String configurationName) {
        // User data properties are applied after data entries of the same configuration.
        Configuration conf =
                VDocManagers.getConfigurationManager().getConfigurationByName(configurationName);
        if (conf == null) {
            // A missing configuration record is created and saved, so later loads find it.
            conf = new Configuration(configurationName);
            conf.save();
        }
        for (Map.Entry<String, Object> entry : conf.getData().entrySet()) {
            configuration.setProperty(entry.getKey(), entry.getValue());
        }
        for (Object key : conf.getUserDataProperties().keySet()) {
            configuration.setProperty(key.toString(), conf.getUserDataProperties().get(key));
        }

    }

    /**
     * Initialize all vDoc properties.
     * 
     * @param refreshCluster true if a cluster refresh is needed
     */
    public static void refresh(final boolean refreshCluster) {

        // A new instance is filled apart and replaces the old one at the end, so readers keep the
        // old values meanwhile, and values set earlier through setProperty are discarded on every
        // refresh. Outside the VDoc context it stays empty.
        CustomConfiguration configuration = new CustomConfiguration();
        try {
            if (DEF.isInsideVDocContext) {
                String rootfolderpath = EJBConstants.EAR_FOLDER;

                File confDir = new File(EJBConstants.EAR_CONF_FOLDER);
                if (!confDir.isDirectory()) {
                    // Caught below like any other failure: the error is logged and the new, empty
                    // configuration replaces the old one.
                    throw new RuntimeException("WEB-INF/conf folder not found !");
                }

                final FileFilter filter = new FileFilter() {
                    public boolean accept(File pathname) {
                        if (pathname.isFile() && pathname.getName().endsWith(".properties")) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                };

                // Load core resources
                File corePropertyFile = new File(confDir + File.separator + CORE_RESOURCE_PROPERTIES);
                // Both property files are optional; a missing file is skipped without error.
                if (corePropertyFile.exists()) {
                    configuration.setDefaultConfiguration(new OptionalIncludePropertiesConfiguration(
                            corePropertyFile.getCanonicalPath()));
                }

                // Load custom resources
                File customPropertyFile = new File(confDir + File.separator + CUSTOM_RESOURCE_PROPERTIES);
                if (customPropertyFile.exists()) {
                    configuration.setCustomConfiguration(new OptionalIncludePropertiesConfiguration(
                            customPropertyFile.getCanonicalPath()));
                }

                // Concatenated directly after EAR_FOLDER, which therefore must end with a
                // separator.
                configuration.setProperty("EAR_STORAGE_FOLDER", rootfolderpath
                        + "WEB-INF" + File.separator + "storage");

                // standardVariables is never cleared; each refresh only overwrites WebappRoot.
                standardVariables.put("WebappRoot", EJBConstants.WAR_FOLDER);

                // Database values are loaded after the files, so they are set last.
                loadDbConfiguration(configuration, Configuration.SERVER_CONFIGURATION);
                // Published through the cache for SystemNameGenerator, which reads these keys.
                // This must follow the database load so that the database values are the ones
                // published.
                CacheHelper.putCacheObject("com.vdoc.configuration", "com.vdoc.sysname.max",
                        configuration.getInt("com.vdoc.sysname.max"));
                CacheHelper.putCacheObject("com.vdoc.configuration", "com.vdoc.sysname.portal.max",
                        configuration.getInt("com.vdoc.sysname.portal.max"));

                if (refreshCluster) {
                    // The timestamp changes the alert node on every call, which fires nodeModified
                    // on the listening servers.
                    CacheHelper.putCacheObject(CACHE_ALERT_KEY, "ALERT", System.currentTimeMillis());
                }
            }
        } catch (Throwable t) {
            // Catching Throwable keeps a failure from aborting the static initializer; callers
            // then see whatever was loaded before the error.
            log.error("Cannot initialize configuration", t);
        } finally {
            ConfigurationHelper.configuration = configuration;
        }

    }

    /**
     * get the default configured language.
     * 
     * @return defaultlanguage the default configured language (fr if no default_language property found)
     */
    public static String getDefaultLanguage() {
        // The default "fr" is interpolated like any stored value.
        return getString(PROPERTY_DEFAULT_LANGUAGE, "fr");
    }

    /**
     * indicates if default language has to be forced when user anonymous
     */
    public static boolean isForceAnonymousDefaultLanguage() {
        return getBoolean(PROPERTY_ANONYMOUS_FORCE_DEFAULT_LANGUAGE, false);
    }

    /**
     * get supported languages.
     * 
     * @return languages the supported languages
     */
    public static Collection<String> getSupportedLanguages() {
        String[] supportedLanguages = getStringArray(PROPERTY_SUPPORTED_LANGUAGES);
        if (supportedLanguages == null || supportedLanguages.length == 0) {
            Collection<String> cSupportedLanguages = new ArrayList<String>();
            cSupportedLanguages.add("fr");
            cSupportedLanguages.add("en");
            return cSupportedLanguages;
        }
        // Arrays.asList gives a fixed-size list backed by the array, unlike the mutable fallback
        // list above.
        return Arrays.asList(supportedLanguages);
    }

    /**
     * set configuration property.
     * 
     * @param key the key
     * @param value the value
     */
    public static void setProperty(String key, String value) {
        // Lasts only until the next refresh, which builds a new configuration.
        configuration.setProperty(key, value);
    }

    /**
     * interpolate the string.
     * 
     * @param base the string to interpolate
     * @return the interpolated string
     */
    protected static String interpolate(String base) {
        if (base == null) {
            return null;
        }

        int begin = -1;
        int end = -1;
        // Starts at minus END_TOKEN.length() so the first search and the first copy begin at index
        // 0.
        int prec = 0 - END_TOKEN.length();
        String variable = null;
        StringBuffer result = new StringBuffer();

        // A "${" without a closing "}" ends the loop and is copied literally with the rest.
        // Example: with WebappRoot "/app", "${WebappRoot}/x" gives "/app/x".
        while ((begin = base.indexOf(START_TOKEN, prec + END_TOKEN.length())) > -1
                && (end = base.indexOf(END_TOKEN, begin)) > -1) {
            result.append(base.substring(prec + END_TOKEN.length(), begin));
            variable = base.substring(begin + START_TOKEN.length(), end);

            // standardVariables take precedence over configuration properties. A name found in
            // neither is dropped, so "a${none}b" gives "ab".
            if (standardVariables.get(variable) != null) {
                result.append((String) standardVariables.get(variable));
            } else if (getString(variable) != null) {
                // getString interpolates again, so property values may themselves hold variables.
                result.append(getString(variable));
            }

            prec = end;
        }

        result.append(base.substring(prec + END_TOKEN.length(), base.length()));

        return result.toString();
    }

    // -------------------------------------------------------------------------
    // wrapped methods

    /**
     * @return configuration.
     */
    public static org.apache.commons.configuration.Configuration getConfiguration() {
        return configuration;
    }

    /**
     * get boolean
     * 
     * @param name the property name
     * @return boolean value
     */
    public static boolean getBoolean(String name) {
        return getConfiguration().getBoolean(name);
    }

    /**
     * get boolean
     * 
     * @param name the property name
     * @param def the default value
     * @return boolean value
     */
    public static boolean getBoolean(String name, boolean def) {
        return getConfiguration().getBoolean(name, def);
    }

    /**
     * get double
     * 
     * @param name the property name
     * @return double value
     */
    public static double getDouble(String name) {
        return getConfiguration().getDouble(name);
    }

    /**
     * get double
     * 
     * @param name the property name
     * @param def the default value
     * @return double value
     */
    public static double getDouble(String name, double def) {
        return getConfiguration().getDouble(name, def);
    }

    /**
     * get BigDecimal
     * 
     * @param name the property name
     * @return BigDecimal value
     */
    public static BigDecimal getBigDecimal(String name) {
        return getConfiguration().getBigDecimal(name);
    }

    /**
     * get BigDecimal
     * 
     * @param name the property name
     * @param def the default value
     * @return BigDecimal value
     */
    public static BigDecimal getBigDecimal(String name, BigDecimal def) {
        return getConfiguration().getBigDecimal(name, def);
    }

    /**
     * get float
     * 
     * @param name the property name
     * @return float value
     */
    public static float getFloat(String name) {
        return getConfiguration().getFloat(name);
    }

    /**
     * get float
     * 
     * @param name the property name
     * @param def the default value
     * @return float value
     */
    public static float getFloat(String name, float def) {
        return getConfiguration().getFloat(name, def);
    }

    /**
     * get int
     * 
     * @param name the property name
     * @return int value
     */
    public static int getInt(String name) {
        return getConfiguration().getInt(name);
    }

    /**
     * get int
     * 
     * @param name the property name
     * @param def the default value
     * @return int value
     */
    public static int getInt(String name, int def) {
        return getConfiguration().getInt(name, def);
    }

    /**
     * get keys
     * 
     * @return Iterator keys
     */
    public static Iterator getKeys() {
        return getConfiguration().getKeys();
    }

    /**
     * get keys
     * 
     * @param prefix to get keys for
     * @return Iterator keys
     */
    public static Iterator getKeys(String prefix) {
        return getConfiguration().getKeys(prefix);
    }

    /**
     * get long
     * 
     * @param name the property name
     * @return long value
     */
    public static long getLong(String name) {
        return getConfiguration().getLong(name);
    }

    /**
     * get long
     * 
     * @param name the property name
     * @param def the default value
     * @return long value
     */
    public static long getLong(String name, long def) {
        return getConfiguration().getLong(name, def);
    }

    /**
     * get interpolated String
     * 
     * @param name the property name
     * @return interpolated string
     */
    public static String getString(String name) {
        return interpolate(getConfiguration().getString(name));
    }

    /**
     * get interpolated String
     * 
     * @param name the property name
     * @param def the default value
     * @return interpolated string
     */
    public static String getString(String name, String def) {
        return interpolate(getConfiguration().getString(name, def));
    }

    /**
     * get interpolated String array
     * 
     * @param name the property name
     * @return String array
     */
    public static String[] getStringArray(String name) {
        // The array is interpolated in place before it is returned.
        String[] std = getConfiguration().getStringArray(name);
        if (std != null) {
            for (int i = 0; i < std.length; i++) {
                std[i] = interpolate(std[i]);
            }
        }
        return std;
    }

    /**
     * get interpolated vector
     * 
     * @param name the property name
     * @return vector
     */
    public static Vector getVector(String name) {
        List std = getConfiguration().getList(name);
        if (std != null) {
            Vector newstd = new Vector();
            Iterator iterator = std.iterator();
            while (iterator.hasNext()) {
                // Every element must be a String, or the cast fails.
                newstd.addElement(interpolate((String) iterator.next()));
            }
            return newstd;
        }
        return null;
    }

    /**
     * get interpolated vector
     * 
     * @param name the property name
     * @param def the default value
     * @return vector
     */
    public static Vector getVector(String name, Vector def) {
        Vector std = getVector(name);

        // The default is copied and interpolated, not returned as is; null is returned when both
        // are missing.
        if (std == null && def != null) {
            std = new Vector();
            Enumeration en = def.elements();
            while (en.hasMoreElements()) {
                std.addElement(interpolate((String) en.nextElement()));
            }
        }

        return std;
    }

    /**
     * get sub configuration
     * 
     * @param prefix the property name prefix
     * @return sub configuration
     */
    public static org.apache.commons.configuration.Configuration getConfiguration(String prefix) {
        org.apache.commons.configuration.Configuration config = getConfiguration().subset(prefix);
        if (config == null) {
            return null;
        }
        return config;
    }

    /**
     * SystemListener listener to alert all cluster server on modification.
     */
    @CacheListener
    public static class ConfigurationAlertListener implements Serializable {

        private static final long serialVersionUID = -560682001285515131L;

        /**
         * receive modification event
         * @param e invoking event
         */
        @NodeModified
        public void nodeModified(NodeModifiedEvent e) {
            // Compared with the Fqn's string form, hence the leading slash in CACHE_ALERT_KEY;
            // other nodes are ignored. refresh(false) does not write the alert again, so reloads
            // do not bounce between servers.
            if (e.getFqn().toString().equals(CACHE_ALERT_KEY)) {
                refresh(false);
            }

        }
    }
}
