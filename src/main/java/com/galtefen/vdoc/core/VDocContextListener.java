package com.galtefen.vdoc.core;

import java.io.File;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import com.galtefen.vdoc.core.data.DataLoader;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdp.storage.tool.DEF;

/**
 * Start of the program in its host: records the deployed war's folder, marks the code as running
 * inside the program, loads the configuration and, into an empty database, the data file.
 */
@WebListener
public class VDocContextListener implements ServletContextListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        EJBConstants.setWarFolder(event.getServletContext().getRealPath("/"));
        DEF.isInsideVDocContext = true;
        ConfigurationHelper.refresh(false);
        DataLoader.loadIfEmpty(new File(event.getServletContext().getRealPath("/"), DataLoader.DATA_FILE));
    }
}
