package com.galtefen.vdoc.core.domain;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;

/**
 * Base of the domain objects: wraps an entity of the unit VDocPersistence and saves or deletes it
 * in the caller's transaction, with the lifecycle hooks around.
 */
public abstract class BaseDomain implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final String PERSISTENCE_UNIT = "VDocPersistence";

    protected BaseEntity entity;

    protected BaseDomain(BaseEntity entity) {
        this.entity = entity;
    }

    /** The transaction's entity manager of a unit (java:comp/env/persistence/unit, see CoreManagerBean). */
    public static EntityManager getEntityManager(String unitName) {
        try {
            return InitialContext.doLookup("java:comp/env/persistence/" + unitName);
        } catch (NamingException e) {
            throw new FatalException(e);
        }
    }

    protected static EntityManager getEntityManager() {
        return getEntityManager(PERSISTENCE_UNIT);
    }

    public IStorageKey getId() {
        return entity.getId() == null ? null : new StorageKey(entity.getId());
    }

    public boolean isDeleting() {
        return entity.isDeleting();
    }

    public boolean isDeleted() {
        return entity.isDeleted();
    }

    public void save() {
        saveNoEvents();
        onAfterSave();
    }

    /** Stores the object without running the hooks. */
    public void saveNoEvents() {
        EntityManager em = getEntityManager();
        if (entity.getId() == null) {
            em.persist(entity);
        } else {
            entity = em.merge(entity);
        }
    }

    /** Deletes the object once: isDeleting is true from the hook on, isDeleted after the removal. */
    public void delete() {
        if (isDeleting()) {
            return;
        }
        EntityManager em = getEntityManager();
        entity = em.merge(entity);
        entity.setDeleting(true);
        onBeforeDelete();
        em.remove(entity);
        entity.setDeleted(true);
    }

    protected void onAfterSave() {
    }

    protected void onBeforeDelete() {
    }

    /** The key of a stored object, from its entity's id. */
    public static class StorageKey implements IStorageKey, Serializable {

        private static final long serialVersionUID = 1L;

        private final long id;

        public StorageKey(long id) {
            this.id = id;
        }

        @Override
        public long toLong() {
            return id;
        }

        @Override
        public String toString() {
            return String.valueOf(id);
        }
    }
}
