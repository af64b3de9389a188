/*
 * Wraps the commons-logging Log that getLogger obtains for a class and forwards each level method
 * to it. Each getLogger call builds a new wrapper around whatever Log the factory returns.
 */
package com.galtefen.vdp.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The program's logger, over commons-logging (the host's logging).
 */
public class Logger {

    private final Log log;

    private Logger(Log log) {
        this.log = log;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(LogFactory.getLog(clazz));
    }

    /**
     * No level check is made here, so the wrapped Log decides whether a debug message is written.
     */
    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Throwable t) {
        log.debug(message, t);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(message, t);
    }
}
