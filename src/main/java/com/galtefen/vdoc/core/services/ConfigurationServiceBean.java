package com.galtefen.vdoc.core.services;

import java.io.File;

import com.galtefen.vdoc.core.EJBConstants;

/**
 * The configuration service: the folders of the deployed program that its files live in.
 */
public final class ConfigurationServiceBean {

    /** The web storage folder (WEB-INF/storage of the war): templates of forms, views and mails. */
    public static final String WEB_STORAGE_FOLDER = EJBConstants.WAR_FOLDER + "WEB-INF" + File.separator + "storage";

    private ConfigurationServiceBean() {
    }
}
