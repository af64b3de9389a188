/*
 * Persistent row of a saved lock, written and read through the Lock domain wrapper and queried by
 * LockServiceBean by session and by expiration.
 */
package com.galtefen.vdp.lock.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.resource.entities.PropertyEntity;

/**
 * Stored state of a long lock: the session and user holding it, the resource, the locked
 * properties and the expiration date.
 */
@Entity
@Table(name = "vdp_lock")
public class LockEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String lockSession;

    /**
     * The user is a many-to-one reference, so many locks may share one user row.
     */
    @ManyToOne
    private User user;

    /**
     * The resource is kept as a plain id, with no relationship mapping to its entity.
     */
    private long resourceId;

    /**
     * TIMESTAMP keeps the time of day, which the expiration comparison in LockServiceBean relies
     * on.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date expirationDate;

    /**
     * Many-to-many through the join table vdp_lock_properties. It starts empty so that the Lock
     * constructor can add to it at once.
     */
    @ManyToMany
    @JoinTable(name = "vdp_lock_properties")
    private List<PropertyEntity> properties = new ArrayList<PropertyEntity>();

    public String getLockSession() {
        return lockSession;
    }

    public void setLockSession(String lockSession) {
        this.lockSession = lockSession;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * Returns the live list, so adding to it changes the entity's own properties.
     */
    public List<PropertyEntity> getProperties() {
        return properties;
    }
}
