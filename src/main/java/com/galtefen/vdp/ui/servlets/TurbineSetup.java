package com.galtefen.vdp.ui.servlets;

import java.lang.reflect.Field;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

import org.apache.turbine.Turbine;
import org.apache.turbine.util.ServerData;

/**
 * Sets up Turbine's default server data at start, so that Turbine.getContextPath() gives the war's context path.
 * Turbine sets it only in its own servlet, which needs the Turbine services this program does not run: the server
 * data is given to it directly.
 */
@WebListener
public class TurbineSetup implements ServletContextListener {

    public void contextInitialized(ServletContextEvent event) {
        try {
            Field field = Turbine.class.getDeclaredField("serverData");
            field.setAccessible(true);
            field.set(null, new ServerData(null, 80, "http", null, event.getServletContext().getContextPath()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Turbine cannot be configured", e);
        }
    }

    public void contextDestroyed(ServletContextEvent event) {
    }
}
