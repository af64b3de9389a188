/*
 * Keeps named nodes of key/value pairs in static maps shared by the whole JVM, and notifies
 * registered listeners after each change. Every method first turns the region into a path starting
 * with "/" through fqn, so "a/b" and "/a/b" name the same node. Writes go through putCacheObject
 * and removeCacheObject, which call fireNodeModified once the data has changed. addCacheListener
 * registers listeners and accepts only classes annotated with CacheListener.
 */
package com.galtefen.commons.cache;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.cache.notifications.annotation.CacheListener;
import org.jboss.cache.notifications.annotation.NodeModified;
import org.jboss.cache.notifications.event.NodeModifiedEvent;

import com.galtefen.vdp.utils.Logger;

/**
 * The program's cache: nodes named by a path ("/a/b", a leading "/" is added when missing), each
 * holding key / value pairs, kept in this JVM. Listeners annotated with {@link CacheListener} get
 * their {@link NodeModified} methods called when a node's data changes.
 */
public class CacheHelper {

    private static final Logger log = Logger.getLogger(CacheHelper.class);

    /**
     * A node is created on its first put and is never dropped here, even once all its keys are
     * gone.
     */
    private static final Map<String, Map<Object, Object>> nodes = new ConcurrentHashMap<>();

    /**
     * Copy-on-write, so a listener added during fireNodeModified does not join that pass and
     * cannot disturb its iteration.
     */
    private static final List<Object> listeners = new CopyOnWriteArrayList<>();

    private static String fqn(String region) {
        return region.startsWith("/") ? region : "/" + region;
    }

    public static Object getCacheObject(String region, Object key) {
        Map<Object, Object> node = nodes.get(fqn(region));
        return node == null ? null : node.get(key);
    }

    public static void putCacheObject(String region, Object key, Object value) {
        String fqn = fqn(region);
        Map<Object, Object> node = nodes.computeIfAbsent(fqn, f -> new ConcurrentHashMap<>());
        // A null value removes the key, since ConcurrentHashMap takes no null values; listeners
        // are notified even when the key was absent.
        if (value == null) {
            node.remove(key);
        } else {
            node.put(key, value);
        }
        fireNodeModified(fqn);
    }

    public static void removeCacheObject(String region, Object key) {
        String fqn = fqn(region);
        Map<Object, Object> node = nodes.get(fqn);
        // Listeners hear of the removal only when a value was actually there.
        if (node != null && node.remove(key) != null) {
            fireNodeModified(fqn);
        }
    }

    public static void addCacheListener(Object listener) {
        if (!listener.getClass().isAnnotationPresent(CacheListener.class)) {
            throw new IllegalArgumentException(listener.getClass() + " is not annotated with @CacheListener");
        }
        listeners.add(listener);
    }

    private static void fireNodeModified(String fqn) {
        NodeModifiedEvent event = new NodeModifiedEvent(fqn);
        for (Object listener : listeners) {
            // getMethods lists public methods only, inherited ones included; a failing method is
            // logged and the remaining methods and listeners still run.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(NodeModified.class)) {
                    try {
                        method.invoke(listener, event);
                    } catch (Exception e) {
                        log.error("Cache listener failed on " + fqn, e);
                    }
                }
            }
        }
    }
}
