package com.galtefen.vdp.ui.framework;

import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

import java.io.File;

/**
 * Constants of the UI framework.
 */
public final class Constants {

    private Constants() {
    }

    /** The storage the writers' templates are read from: the root of the web application. */
    public static final String DEFAULT_STORAGE = "";

    /** The folder of the uploads in progress (chunks, one folder per file) and of the uploaded files not yet saved. */
    public static final String UPLOAD_DIR = ConfigurationHelper.getString("UPLOAD_DIR",
            System.getProperty("java.io.tmpdir") + File.separator + "upload");

    /** The family of the container a navigator runs in: the platform's own pages or the site modules (apps). */
    public enum ContainerFamily {
        DEFAULT, EASYSITE
    }
}
