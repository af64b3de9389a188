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

    /** The first throwable of the given type in the cause chain (the throwable itself included), or null. */
    public static <T extends Throwable> T find(Throwable t, Class<T> type) {
        for (Throwable current = t; current != null; current = current.getCause()) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
        }
        return null;
    }
}
