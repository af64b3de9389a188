package com.galtefen.vdoc.core.io;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of one import of definitions from XML, handed to each imported object's hooks: the
 * import parameters given per exported element (keyed by the element's uri attribute).
 */
public class ImportDefinitionContext {

    private final Map<String, Map<String, Object>> importParameters = new HashMap<String, Map<String, Object>>();

    public void setImportParameter(String uri, String name, Object value) {
        importParameters.computeIfAbsent(uri, k -> new HashMap<String, Object>()).put(name, value);
    }

    /** The parameter of the element with this uri, or null. */
    public Object getImportParameter(String uri, String name) {
        Map<String, Object> parameters = importParameters.get(uri);
        return parameters == null ? null : parameters.get(name);
    }
}
