package com.galtefen.vdp.ui.servlets;

import java.lang.reflect.Field;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.turbine.Turbine;

/**
 * Sets up Turbine's configuration at start, so that Turbine.getContextPath() (read from
 * serverdata.default.contextPath) gives the war's context path. Turbine loads its configuration only in its own
 * servlet's init, which needs the Turbine services this program does not run: the configuration is given to it
 * directly.
 */
@WebListener
public class TurbineSetup implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        BaseConfiguration configuration = new BaseConfiguration();
        configuration.setProperty("serverdata.default.contextPath", event.getServletContext().getContextPath());
        try {
            Field field = Turbine.class.getDeclaredField("configuration");
            field.setAccessible(true);
            field.set(null, configuration);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Turbine cannot be configured", e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
