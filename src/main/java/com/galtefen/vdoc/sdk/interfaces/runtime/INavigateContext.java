package com.galtefen.vdoc.sdk.interfaces.runtime;

import java.util.Map;

/**
 * Where a navigation goes: the screen class and method, the object, and further parameters.
 */
public interface INavigateContext {

    String getClassName();

    String getMethodName();

    String getObjectName();

    Map<String, Object> getParameterMap();

    /** A parameter as it was set (e.g. a widget passed to the screen it opens), or null. */
    default Object getParameterObject(String name) {
        return getParameterMap().get(name);
    }

    /** The parameter as a string (the first value of an array), or null. */
    String getParameterString(String name);

    void setParameter(String name, Object value);

    /** The context of the screen this navigation was started from, or null. */
    INavigateContext getCallerContext();
}
