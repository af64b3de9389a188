package com.galtefen.vdoc.core;

import java.io.File;

/**
 * Folders of the deployed program, set at start by VDocContextListener. The war is the whole
 * application, so its folder is also the "ear" folder; folder names end with a separator.
 */
public final class EJBConstants {

    public static String WAR_FOLDER;

    public static String EAR_FOLDER;

    public static String EAR_CONF_FOLDER;

    private EJBConstants() {
    }

    static void setWarFolder(String warFolder) {
        WAR_FOLDER = warFolder.endsWith(File.separator) ? warFolder : warFolder + File.separator;
        EAR_FOLDER = WAR_FOLDER;
        EAR_CONF_FOLDER = WAR_FOLDER + "WEB-INF" + File.separator + "conf" + File.separator;
    }
}
