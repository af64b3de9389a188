package com.galtefen.vdoc.connector.definition.xml;

import java.io.Serializable;

/**
 * An event of a service connector definition: its name and the static Java method it calls.
 */
public class Event implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String className;

    private final String methodName;

    /** target: "class#method". */
    public Event(String name, String target) {
        this.name = name;
        int separator = target.indexOf('#');
        this.className = target.substring(0, separator).trim();
        this.methodName = target.substring(separator + 1).trim();
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }
}
