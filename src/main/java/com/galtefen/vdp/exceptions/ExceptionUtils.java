package com.galtefen.vdp.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public class ExceptionUtils {

    /** The stack trace of the throwable and its causes, as printStackTrace writes it. */
    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
