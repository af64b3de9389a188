package com.galtefen.vdoc.core.managers;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * The core manager. It also binds the unit VDocPersistence's transaction entity manager at
 * java:comp/env/persistence/VDocPersistence, where the domain objects find it.
 */
@Stateless
@PersistenceContext(name = "persistence/" + BaseDomain.PERSISTENCE_UNIT, unitName = BaseDomain.PERSISTENCE_UNIT)
public class CoreManagerBean implements CoreManagerLocal {

    /**
     * Writes the pending changes of the unit to the database, then detaches them if clear is
     * set. The third argument is null at every caller; what it selects is not known, so it is not used.
     */
    @Override
    public void flush(String unitName, boolean clear, Object unused) {
        EntityManager em = BaseDomain.getEntityManager(unitName);
        em.flush();
        if (clear) {
            em.clear();
        }
    }
}
