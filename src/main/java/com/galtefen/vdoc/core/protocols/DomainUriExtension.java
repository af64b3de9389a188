package com.galtefen.vdoc.core.protocols;

import java.util.List;

import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * The protocol URIs of domain objects: the id suffix is the stored id; the shown label is the
 * object's label in the language, else its name.
 */
public abstract class DomainUriExtension<T extends BaseDomain, P> extends AbstractProtocolUriExtension<T, P> {

    protected static EntityManager em() {
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
    }

    /** The first result, or null. */
    protected static <E> E first(List<E> results) {
        return results.isEmpty() ? null : results.get(0);
    }

    /** The object of a stored id, or null. */
    protected abstract T find(long id);

    @Override
    public T getObjectByShortSuffix(String suffix) {
        try {
            return find(Long.parseLong(suffix));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String getObjectShortSuffix(T object) {
        return object.getId() == null ? null : object.getId().toString();
    }

    @Override
    public String getObjectDisplayLabel(T object, String language) {
        String label = object.getLabel(language);
        return label != null ? label : getObjectLongSuffix(object);
    }
}
