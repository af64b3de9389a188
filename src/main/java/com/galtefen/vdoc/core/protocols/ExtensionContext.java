package com.galtefen.vdoc.core.protocols;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import com.galtefen.vdoc.sdk.interfaces.IExtensionContext;

/**
 * The cache of one series of protocol URI resolutions (a thread's, or an import's): objects by
 * label URI and label URIs by object, so that one URI gives one object instance; plus the mapping of
 * migrated paths and the URI to force for one object.
 */
public class ExtensionContext implements IExtensionContext {

    private final Map<String, Object> objects = new HashMap<String, Object>();

    private final Map<Object, String> uris = new IdentityHashMap<Object, String>();

    private Map<String, String> customMappingPath;

    private String uriToForce;

    private String forcedUri;

    /** The object already held for the URI, else the given object, which is then held for it. */
    public Object getOrAddInCache(Object object, String uri) {
        Object cached = objects.get(uri);
        if (cached != null) {
            return cached;
        }
        if (object != null) {
            addUriCache(uri, object);
        }
        return object;
    }

    public Object getCachedObject(String uri) {
        return objects.get(uri);
    }

    public String getCachedUri(Object object) {
        return uris.get(object);
    }

    public void addUriCache(String uri, Object object) {
        objects.put(uri, object);
        uris.put(object, uri);
    }

    /** Old label paths (after the prefix) to the paths that replace them. */
    public Map<String, String> getCustomMappingPath() {
        return customMappingPath;
    }

    public void setCustomMappingPath(Map<String, String> customMappingPath) {
        this.customMappingPath = customMappingPath;
    }

    public String getUriToForce() {
        return uriToForce;
    }

    public String getForcedUri() {
        return forcedUri;
    }

    /** The object whose label URI is <code>uriToForce</code> keeps the URI <code>forcedUri</code>. */
    public void forceUri(String uriToForce, String forcedUri) {
        this.uriToForce = uriToForce;
        this.forcedUri = forcedUri;
    }
}
