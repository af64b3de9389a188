/*
 * Queries and deletes LockEntity rows through the injected entity manager of the VDocPersistence
 * unit. getAllLocks wraps every row in a Lock, and each clean method loads the matching rows and
 * removes them one by one.
 */
package com.galtefen.vdp.lock.services;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.galtefen.vdp.lock.domain.Lock;
import com.galtefen.vdp.lock.entities.LockEntity;

/**
 * The saved locks, on the unit VDocPersistence.
 */
@Stateless
public class LockServiceBean implements LockServiceLocal {

    @PersistenceContext(unitName = "VDocPersistence")
    private EntityManager em;

    @Override
    public List<Lock> getAllLocks() {
        List<Lock> locks = new ArrayList<Lock>();
        for (LockEntity entity : em.createQuery("select l from LockEntity l", LockEntity.class).getResultList()) {
            locks.add(new Lock(entity));
        }
        return locks;
    }

    /** Deletes the saved locks of a session. */
    @Override
    public void cleanLock(String lockSession) {
        // A null session matches no row, since an equality test against null is never true in
        // JPQL.
        for (LockEntity entity : em.createQuery("select l from LockEntity l where l.lockSession = :session", LockEntity.class).setParameter("session", lockSession).getResultList()) {
            em.remove(entity);
        }
    }

    /** Deletes the saved locks whose expiration date is past. */
    @Override
    public void cleanExpiredLocks() {
        // Compares with the server's current time, so a lock expiring at exactly that instant is
        // kept.
        for (LockEntity entity : em.createQuery("select l from LockEntity l where l.expirationDate < :now", LockEntity.class).setParameter("now", new Date()).getResultList()) {
            em.remove(entity);
        }
    }
}
