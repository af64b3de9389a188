/*
 * Stored form of a lock, as a BaseDomain wrapping a LockEntity. One constructor wraps an entity
 * already read, and the other fills a new entity from a session, user, resource, expiration and
 * properties. The getters and the expiration setter read and write the entity directly.
 */
package com.galtefen.vdp.lock.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.lock.entities.LockEntity;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.entities.PropertyEntity;

/**
 * A lock saved in the database (a lock longer than LockCache's delay), so that it outlives the cache.
 */
public class Lock extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Lock(LockEntity entity) {
        super(entity);
    }

    public Lock(String lockSession, User user, Resource resource, Date expirationDate, Collection<Property> properties) {
        // The new entity must be handed to super first, since getEntity casts the field that super
        // sets.
        super(new LockEntity());
        getEntity().setLockSession(lockSession);
        getEntity().setUser(user);
        // Only the resource's id is kept, so the resource must already have one.
        getEntity().setResourceId(resource.getId().toLong());
        getEntity().setExpirationDate(expirationDate);
        // The properties must not be null, and a property passed twice is added twice.
        for (Property property : properties) {
            getEntity().getProperties().add(property.getEntity());
        }
    }

    public LockEntity getEntity() {
        return (LockEntity) entity;
    }

    public String getLockSession() {
        return getEntity().getLockSession();
    }

    public User getUser() {
        return getEntity().getUser();
    }

    public long getResourceId() {
        return getEntity().getResourceId();
    }

    public Date getExpirationDate() {
        return getEntity().getExpirationDate();
    }

    public void setExpirationDate(Date expirationDate) {
        getEntity().setExpirationDate(expirationDate);
    }

    public Collection<Property> getLockProperties() {
        Collection<Property> properties = new ArrayList<Property>();
        // Each call builds a new list of new Property wrappers, so changing the returned list
        // leaves the entity's properties unchanged.
        for (PropertyEntity property : getEntity().getProperties()) {
            properties.add(new Property(property));
        }
        return properties;
    }
}
