package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where a navigation goes: screen class, method, object and further parameters. The parameters
 * <code>class</code>, <code>method</code> and <code>object</code> set the class, method and object names.
 */
public class NavigateContext implements INavigateContext, Serializable {

    private static final long serialVersionUID = 1L;

    private String className;
    private String methodName;
    private String objectName;
    private int navigationType;
    private String partName;
    private INavigateContext callerContext;
    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    public NavigateContext() {
    }

    public NavigateContext(String className, String methodName) {
        this.className = className;
        this.methodName = methodName;
    }

    public NavigateContext(INavigateContext context) {
        this(context.getClassName(), context.getMethodName());
        this.objectName = context.getObjectName();
        parameters.putAll(context.getParameterMap());
    }

    /** A context from request-like parameters (String or String[] values). */
    public NavigateContext(Map<String, ?> parameters) {
        for (Map.Entry<String, ?> entry : parameters.entrySet()) {
            setParameter(entry.getKey(), entry.getValue());
        }
    }

    /** The context of the screen this navigation was started from (set by the navigator), or null. */
    public INavigateContext getCallerContext() {
        return callerContext;
    }

    public void setCallerContext(INavigateContext callerContext) {
        this.callerContext = callerContext;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /** Sets every parameter of the map. */
    public void setParameters(Map<String, ?> parameters) {
        this.parameters.putAll(parameters);
    }

    /** How the screen is shown: 0 in the current screen, 1 as a new screen over it. */
    public int getNavigationType() {
        return navigationType;
    }

    public void setNavigationType(int navigationType) {
        this.navigationType = navigationType;
    }

    /** The part of the page (e.g. EasySite's "ezs") the screen opens in, or null for the current one. */
    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The object of the screen (the parameter "object"). */
    public void setObjectName(String objectName) {
        setParameter("object", objectName);
    }

    public Map<String, Object> getParameterMap() {
        return parameters;
    }

    public String getParameterString(String name) {
        Object value = parameters.get(name);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length > 0 ? values[0] : null;
        }
        return value == null ? null : value.toString();
    }

    public void setParameter(String name, Object value) {
        if (value instanceof String[] && ("class".equals(name) || "method".equals(name) || "object".equals(name))) {
            String[] values = (String[]) value;
            value = values.length > 0 ? values[0] : null;
        }
        if ("class".equals(name)) {
            className = (String) value;
        } else if ("method".equals(name)) {
            methodName = (String) value;
        } else if ("object".equals(name)) {
            objectName = (String) value;
        } else {
            parameters.put(name, value);
        }
    }

    /** The parameter of the context or, when it has none, of the contexts it carries as parameters. */
    public static String getParameterStringRecursively(INavigateContext context, String name) {
        String value = context.getParameterString(name);
        for (Object nested : context.getParameterMap().values()) {
            if (value != null) {
                break;
            }
            if (nested instanceof INavigateContext && nested != context) {
                value = getParameterStringRecursively((INavigateContext) nested, name);
            }
        }
        return value;
    }

    public Object removeParameter(String name) {
        return parameters.remove(name);
    }
}
