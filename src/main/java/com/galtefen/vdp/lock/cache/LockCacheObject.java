package com.galtefen.vdp.lock.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.galtefen.vdp.resource.domain.Property;

/**
 * The locks of one resource in the cache. Two locks conflict when they share a property.
 */
public class LockCacheObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<Lock> locks = new CopyOnWriteArrayList<Lock>();

    public void addLock(Lock lock) {
        locks.add(lock);
    }

    /** The lock of a session (matched ignoring case), or null. */
    public Lock getLock(String sessionId) {
        for (Lock lock : locks) {
            if (sessionId != null && sessionId.equalsIgnoreCase(lock.getSessionId())) {
                return lock;
            }
        }
        return null;
    }

    public boolean hasLock() {
        return !locks.isEmpty();
    }

    public Collection<Lock> getLocks() {
        return locks;
    }

    public void removeLocks(Collection<Lock> removed) {
        locks.removeAll(removed);
    }

    /** The locks on any of the properties (all locks for null properties). */
    public Collection<Lock> getAllLocks(Collection<Property> properties) {
        return getOthersLock(null, properties);
    }

    /** The locks of the other sessions on any of the properties (any property for null). */
    public Collection<Lock> getOthersLock(String sessionId, Collection<Property> properties) {
        List<String> uris = null;
        if (properties != null) {
            uris = new ArrayList<String>();
            for (Property property : properties) {
                uris.add(property.getProtocolURI());
            }
        }
        Collection<Lock> others = new ArrayList<Lock>();
        for (Lock lock : locks) {
            if ((sessionId == null || !sessionId.equalsIgnoreCase(lock.getSessionId())) && lock.overlaps(uris)) {
                others.add(lock);
            }
        }
        return others;
    }
}
