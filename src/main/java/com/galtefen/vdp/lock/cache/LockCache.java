package com.galtefen.vdp.lock.cache;

import com.galtefen.commons.cache.CacheHelper;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.lock.helper.LockHelper;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is used to cache lock data
 */
public class LockCache {
    /**
     * Lock duration in seconds. refresh replaces it with the configured value when one is set.
     */
    public static int LOCK_DELAY = 90;
    public static final String CACHE_REPOSITORY = "/com/galtefen/vdoc/cache/resource/lock";

    static {
        // Every stored lock is loaded into the cache when the class is first used.
        refresh();
    }

    public static int getLockDelay() {
        return LOCK_DELAY;
    }

    /**
     * Load lock information into the cache
     */
    public static void refresh() {
        String configurationDelay = ConfigurationHelper.getString("com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument.lockDelay");
        if (StringUtils.isNotEmpty(configurationDelay)) {
            try {
                // A value that does not parse leaves the previous delay in place.
                LOCK_DELAY = Integer.parseInt(configurationDelay);
            } catch (Exception e) {
                // An error occured
            }
        }

        List<com.galtefen.vdp.lock.domain.Lock> locks = VDPServices.getLockService().getAllLocks();
        for (com.galtefen.vdp.lock.domain.Lock lock : locks) {
            Resource resource = VDPManagers.getResourceManager().getResource(lock.getResourceId(), null);
            // Locks whose resource cannot be found never reach the cache.
            if (resource != null) {
                String resourceURI = resource.getProtocolURI();
                Object lockCacheObject = CacheHelper.getCacheObject(CACHE_REPOSITORY, resourceURI);
                Lock cacheLock = new Lock(extractProperties(lock.getLockProperties()), lock.getLockSession(), lock
                        .getExpirationDate(), lock.getUser());
                // The stored row's URI lets refreshLock and the clean methods reach it.
                cacheLock.setDomainLockURI(lock.getProtocolURI());
                // Locks on the same resource share one LockCacheObject keyed by the resource
                // protocol URI.
                if (lockCacheObject instanceof LockCacheObject) {
                    ((LockCacheObject) lockCacheObject).addLock(cacheLock);
                    continue;
                } else {
                    lockCacheObject = new LockCacheObject();
                    ((LockCacheObject) lockCacheObject).addLock(cacheLock);
                    CacheHelper.putCacheObject(CACHE_REPOSITORY, resourceURI, lockCacheObject);
                }
            }
        }
    }

    /**
     * @param lockSessionId
     * @param resource
     */
    public static void unlock(String lockSessionId, Resource resource) {
        unlock(lockSessionId, resource, null);
    }

    /**
     * Remove lock attached to a resource
     * 
     * @param lockSessionId
     * @param resource
     */
    public static void unlock(String lockSessionId, Resource resource, Collection<Property> properties) {
        // An empty property collection does nothing. Null is passed on unchanged to the lock
        // checks.
        if (resource == null || (properties != null && properties.isEmpty())) {
            return;
        }

        cleanExpiredLock(resource);
        // Check if the resource is locked
        if (!isLockedInternal(resource, lockSessionId, properties, false).isEmpty()) {
            throw new VDocException("Document locked");
        }

        LockCacheObject lockCacheObject = (LockCacheObject) CacheHelper.getCacheObject(CACHE_REPOSITORY, resource
                .getProtocolURI());
        if (lockCacheObject != null) {
            cleanSessionLock(resource, lockSessionId);
            // The cache entry is dropped once its last lock is gone.
            if (!lockCacheObject.hasLock()) {
                CacheHelper.removeCacheObject(CACHE_REPOSITORY, resource.getProtocolURI());
            }
        }
    }

    /**
     * Create or update a lock in cache
     * 
     * @param lockSessionId
     * @param resource
     */
    public static void lock(String lockSessionId, IUser user, Resource resource, Collection<Property> properties) {
        lock(lockSessionId, user, resource, properties, getLockDelay());
    }

    /**
     * Create or update a lock in cache
     * 
     * @param lockSessionId
     * @param resource
     */
    public static void lock(String lockSessionId, IUser user, Resource resource, Collection<Property> properties, int delay) {
        if (resource == null || properties.isEmpty()) {
            return;
        }

        cleanExpiredLock(resource);
        // Check if the resource is locked
        if (!isLockedInternal(resource, lockSessionId, properties, false).isEmpty()) {
            throw new VDocException("Document locked");
        }

        String uri = resource.getProtocolURI();
        LockCacheObject lockCacheObject = getLockObject(uri);
        if (lockCacheObject == null) {
            lockCacheObject = new LockCacheObject();
        }

        // A session may already hold a lock on this resource; reuse it in that case.
        Lock lock = lockCacheObject.getLock(lockSessionId);
        if (lock != null) {
            // Update the expiration date to the new one.
            lock.setExpiration(getExpirationDate(delay));
        } else {
            lock = new Lock(extractProperties(properties), lockSessionId, getExpirationDate(delay), user);
            lockCacheObject.addLock(lock);
        }

        // The cache object is put only after persistLock returns, so a failed save keeps a newly
        // built LockCacheObject out of the cache.
        persistLock(resource, lock, delay, lockSessionId, user, properties);
        CacheHelper.putCacheObject(CACHE_REPOSITORY, uri, lockCacheObject);
    }

    /**
     * Refresh in the cache the lock on a resource
     * 
     * @param lockSessionId
     * @param resource
     */
    public static void refreshLock(String lockSessionId, Resource resource, Collection<Property> properties, int delay) {
        if (resource == null || properties.isEmpty()) {
            return;
        }

        cleanExpiredLock(resource);
        // Check if the resource is not locked with the lock Session Id
        if (!isLockedInternal(resource, lockSessionId, properties, false).isEmpty()) {
            throw new VDocException("Document locked");
        }

        LockCacheObject lockCacheObject = getLockObject(resource.getProtocolURI());
        // Nothing happens when this session holds no lock on the resource.
        if (lockCacheObject != null) {
            Lock lock = lockCacheObject.getLock(lockSessionId);
            if (lock != null) {
                // The cached expiration is set before the transaction. A rollback leaves the
                // database row unchanged while the cache keeps the new date.
                lock.setExpiration(getExpirationDate(delay));
                if (StringUtils.isNotEmpty(lock.getDomainLockURI())) {
                    try {
                        TransactionHelper.beginTransaction();
                        com.galtefen.vdp.lock.domain.Lock domainLock = (com.galtefen.vdp.lock.domain.Lock) ProtocolURIHelper.getResource(lock
                                .getDomainLockURI());
                        domainLock.setExpirationDate(lock.getExpiration());
                        domainLock.save();
                        TransactionHelper.commitTransaction();
                    } catch (Exception e) {
                        // An error occured and nothing was done
                        TransactionHelper.rollbackTransaction();
                    }
                }
            }
        }
    }

    /**
     * Retrieve the list of locks on this resource
     * 
     * @param resource
     * @param lockSessionId
     */
    public static Collection<Lock> getLocks(Resource resource, String lockSessionId) {
        // This removes the caller's own session locks, including their database rows, before
        // listing. The result therefore holds only other sessions' locks.
        cleanSessionLock(resource, lockSessionId);
        return isLockedInternal(resource, lockSessionId, null, true);
    }

    /**
     * Retrieve the user that lock
     * 
     * @param resource
     * @param context
     */
    public static Set<User> getUserThatLock(Resource resource, IContext context) {
        return getUserThatLock(resource, LockHelper.getSessionIdSDK(context), null);
    }

    /**
     * Retrieve the user that lock
     * 
     * @param resource
     * @param lockSessionId
     */
    public static Set<User> getUserThatLock(Resource resource, String lockSessionId) {
        return getUserThatLock(resource, lockSessionId, null);
    }

    public static Set<User> getOtherUserThatLock(Resource resource, String lockSessionId, Collection<Property> properties) {
        return internalUserThatLock(resource, lockSessionId, properties, false);
    }

    /**
     * Retrieve the user that lock
     * 
     * @param resource
     * @param lockSessionId
     */
    public static Set<User> getUserThatLock(Resource resource, String lockSessionId, Collection<Property> properties) {
        return internalUserThatLock(resource, lockSessionId, properties, true);
    }

    /**
     * withLockSession true includes the given session's own locks. False returns only the users of
     * other sessions.
     */
    private static Set<User> internalUserThatLock(Resource resource, String lockSessionId, Collection<Property> properties, boolean withLockSession) {
        cleanExpiredLock(resource);
        Collection<Lock> locks = isLockedInternal(resource, lockSessionId, properties, withLockSession);
        Set<User> users = new HashSet<User>();
        if (locks != null && !locks.isEmpty()) {
            for (Lock lock : locks) {
                // The set keeps one entry per user even when that user holds several locks.
                users.add((User) ProtocolURIHelper.getResource(lock.getUserURI()));
            }
            return users;
        }
        return users;
    }

    /**
     * Check if the resource is locked by another lockSessionId
     * 
     * @param lockSessionId
     * @param resource
     */
    public static boolean isLocked(String lockSessionId, Resource resource, Collection<Property> properties) {
        // Expired locks are cleaned first, so a lock past its expiration no longer counts.
        cleanExpiredLock(resource);
        Collection<Lock> locks = isLockedInternal(resource, lockSessionId, properties, false);
        return locks != null && !locks.isEmpty();
    }

    /**
     * Check if the resource is locked by another SDK lockSessionId
     * 
     * @param resource
     * @param lockSessionId
     */
    public static boolean isSDKLocked(Resource resource, String lockSessionId) {
        // Like isLocked, this cleans expired locks first.
        cleanExpiredLock(resource);
        Collection<Lock> locks = isLockedInternal(resource, lockSessionId, null, false);
        if (locks != null && !locks.isEmpty()) {
            for (Lock lock : locks) {
                if (lock.isSDK()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Check if the resource is locked by another lockSessionId
     * 
     * @param lockSessionId
     * @param resource
     * @param includeLockSessionId whether the locks of the given lockSessionId are included as well
     */
    private static Collection<Lock> isLockedInternal(Resource resource, String lockSessionId, Collection<Property> properties, boolean includeLockSessionId) {
        // When the resource has no cache entry, an empty list is returned rather than null.
        LockCacheObject lockCacheObject = getLockObject(resource.getProtocolURI());
        if (lockCacheObject != null) {
            if (includeLockSessionId) {
                return lockCacheObject.getAllLocks(properties);
            } else {
                return lockCacheObject.getOthersLock(lockSessionId, properties);
            }
        }
        return new ArrayList<Lock>();
    }

    /**
     * Get the expiration date
     */
    protected static Date getExpirationDate(int delay) {
        // Delay is in seconds: 90 puts the expiration 90,000 ms after now. The product is computed
        // in int before widening to long, so it holds only for delays up to 2,147,483 seconds.
        return new Date(System.currentTimeMillis() + (delay * 1000));
    }

    /**
     * Retrieve the lock on a resource from resource protocol URI
     * 
     * @param key
     */
    protected static LockCacheObject getLockObject(String key) {
        Object cacheObject = CacheHelper.getCacheObject(CACHE_REPOSITORY, key);
        if (cacheObject instanceof LockCacheObject) {
            return (LockCacheObject) cacheObject;
        }
        return null;
    }

    /**
     * Extract property protocol URI
     * 
     * @param properties
     */
    private static List<String> extractProperties(Collection<Property> properties) {
        List<String> props = new ArrayList<String>();
        if (properties != null) {
            for (Property property : properties) {
                props.add(property.getProtocolURI());
            }
        }
        return props;
    }

    /**
     * Persist the lock to the database
     * 
     * @param resource
     * @param lock
     * @param delay
     * @param lockSessionId
     * @param user
     */
    private static void persistLock(Resource resource, Lock lock, int delay, String lockSessionId, IUser user, Collection<Property> properties) {
        // Only locks longer than the configured delay are written to the database. With the
        // default of 90, a 90-second lock stays in the cache only, and a 91-second lock is saved.
        if (delay > getLockDelay()) {
            com.galtefen.vdp.lock.domain.Lock domainLock = (com.galtefen.vdp.lock.domain.Lock) ProtocolURIHelper.getResource(lock.getDomainLockURI());
            if (domainLock != null) {
                domainLock.setExpirationDate(lock.getExpiration());
            } else {
                domainLock = new com.galtefen.vdp.lock.domain.Lock(lockSessionId, (User) user, resource, lock.getExpiration(), properties);
            }
            domainLock.save();
            // Keeping the database URI on the cached lock lets refreshLock and the clean methods
            // reach the stored row.
            lock.setDomainLockURI(domainLock.getProtocolURI());
        }
    }

    /**
     * Clean lock that have session id
     * 
     * @param resource
     * @param lockSessionId
     */
    public static void cleanSessionLock(Resource resource, String lockSessionId) {
        cleanExpiredLock(resource);
        // With no session id, only expired locks are removed.
        if (StringUtils.isEmpty(lockSessionId)) {
            return;
        }
        LockCacheObject lockCacheObject = (LockCacheObject) CacheHelper.getCacheObject(CACHE_REPOSITORY, resource.getProtocolURI());
        if (lockCacheObject != null) {
            boolean cleanDBLocks = false;
            Collection<Lock> removedLocks = new ArrayList<Lock>();
            // Matches are collected first and removed after the loop, so the lock collection is
            // not changed while it is being iterated.
            for (Lock lock : lockCacheObject.getLocks()) {
                // Session ids match case-insensitively.
                if (StringUtils.equalsIgnoreCase(lockSessionId, lock.getSessionId())) {
                    removedLocks.add(lock);
                    if (StringUtils.isNotEmpty(lock.getDomainLockURI())) {
                        cleanDBLocks = true;
                    }
                }
            }

            lockCacheObject.removeLocks(removedLocks);
            if(cleanDBLocks) {
                // Called once even when several locks of the session had database rows.
                VDPServices.getLockService().cleanLock(lockSessionId);
            }
        }
    }

    /**
     * Remove expired lock
     * 
     * @param resource
     */
    private static void cleanExpiredLock(Resource resource) {
        if (resource == null) {
            return;
        }
        LockCacheObject lockCacheObject = (LockCacheObject) CacheHelper.getCacheObject(CACHE_REPOSITORY, resource.getProtocolURI());
        if (lockCacheObject != null) {
            Date now = new Date();
            Collection<Lock> removedLocks = new ArrayList<Lock>();
            boolean cleanDBLocks = false;
            for (Lock lock : lockCacheObject.getLocks()) {
                // A lock with no expiration is treated as expired.
                if (lock.getExpiration() == null || lock.getExpiration().before(now)) {
                    removedLocks.add(lock);
                    if (StringUtils.isNotEmpty(lock.getDomainLockURI())) {
                        cleanDBLocks = true;
                    }
                }
            }

            lockCacheObject.removeLocks(removedLocks);
            if(cleanDBLocks) {
                // This runs at most once per call, however many expired locks had database rows.
                VDPServices.getLockService().cleanExpiredLocks();
            }
        }
    }

}
