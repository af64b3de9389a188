package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.lock.domain.Lock;
import com.galtefen.vdp.lock.entities.LockEntity;

/**
 * uri://vdoc/lock/&lt;id&gt;: a lock saved in the database (it has no name: its id stands for it).
 */
public class LockUriExtension extends DomainUriExtension<Lock, Object> {

    @Override
    protected Lock find(long id) {
        LockEntity e = em().find(LockEntity.class, id);
        return e == null ? null : new Lock(e);
    }

    @Override
    public Lock getObjectByLongSuffix(Object parent, String id) {
        return getObjectByShortSuffix(id);
    }

    @Override
    public String getObjectLongSuffix(Object lock) {
        return getObjectShortSuffix((Lock) lock);
    }
}
