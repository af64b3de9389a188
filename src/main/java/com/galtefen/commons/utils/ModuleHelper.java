package com.galtefen.commons.utils;

import java.util.Arrays;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

/**
 * Which modules of the platform are active: the names listed in the setting
 * {@link #ACTIVE_MODULES} (comma separated).
 */
public final class ModuleHelper {

    public static final String ACTIVE_MODULES = "com.galtefen.modules.active";

    private ModuleHelper() {
    }

    public static boolean isModuleActive(String name) {
        return Arrays.asList(ConfigurationHelper.getStringArray(ACTIVE_MODULES)).contains(name);
    }
}
