package com.galtefen.vdoc.connector.classes;

import java.util.Map;

import com.galtefen.commons.threads.ThreadHelper;
import com.galtefen.vdoc.connector.definition.xml.Event;
import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Runs the method of a service connector event with its execution context (the event under "event").
 */
public final class ServiceConnectorEngine {

    private ServiceConnectorEngine() {
    }

    /**
     * Calls the event's method with the context map. Synchronous: gives its result (false stops the
     * caller's action). Asynchronous: runs it in another thread and gives true.
     */
    public static boolean callServiceConnectorMethod(Map<String, Object> context, boolean asynchronous) {
        if (asynchronous) {
            ThreadHelper.startThread(() -> call(context));
            return true;
        }
        return call(context);
    }

    private static boolean call(Map<String, Object> context) {
        Event event = (Event) context.get("event");
        try {
            Object result = Class.forName(event.getClassName(), true, Thread.currentThread().getContextClassLoader())
                    .getMethod(event.getMethodName(), Map.class).invoke(null, context);
            return !Boolean.FALSE.equals(result);
        } catch (ReflectiveOperationException e) {
            throw new VDocException(e);
        }
    }
}
