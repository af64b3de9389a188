package com.galtefen.vdoc.core.domain;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.Query;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.core.exceptions.FatalException;

/**
 * The results of a JPQL query on a persistence unit, run when iterated; entities come back as their
 * domain objects.
 */
public class QueryResult<T> implements Iterable<T> {

    private final String unitName;

    private final String jpql;

    private final Integer maxResults;

    private final Map<String, Object> parameters = new LinkedHashMap<String, Object>();

    /** maxResults: at most so many results, or null for all. */
    public QueryResult(String unitName, String jpql, Integer maxResults) {
        this.unitName = unitName;
        this.jpql = jpql;
        this.maxResults = maxResults;
    }

    public void addParameter(String name, Object value) {
        parameters.put(name, BaseDomain.getEntityObject(value));
    }

    @SuppressWarnings("unchecked")
    @Override
    public Iterator<T> iterator() {
        Query query = BaseDomain.getEntityManager(unitName).createQuery(jpql);
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            query.setParameter(parameter.getKey(), parameter.getValue());
        }
        if (maxResults != null) {
            query.setMaxResults(maxResults);
        }
        List<T> result = new ArrayList<T>();
        for (Object row : query.getResultList()) {
            result.add((T) toDomain(row));
        }
        return result.iterator();
    }

    /**
     * The domain object of an entity: an entity x.entities.NameEntity gives x.domain.Name, made with
     * its constructor taking the entity, or when the domain class is itself an entity, as the same row.
     * Other values (and entities without a domain class) are kept.
     */
    public static Object toDomain(Object value) {
        if (value == null) {
            return null;
        }
        Class<?> entityClass = value.getClass();
        String simpleName = entityClass.getSimpleName();
        if (!simpleName.endsWith("Entity") || !entityClass.getPackage().getName().endsWith(".entities")) {
            return value;
        }
        String packageName = entityClass.getPackage().getName();
        try {
            Class<?> domainClass = Class.forName(packageName.substring(0, packageName.length() - "entities".length()) + "domain."
                    + simpleName.substring(0, simpleName.length() - "Entity".length()));
            for (Constructor<?> constructor : domainClass.getConstructors()) {
                if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isInstance(value)) {
                    return constructor.newInstance(value);
                }
            }
            if (domainClass.isAnnotationPresent(Entity.class) && value instanceof BaseEntity) {
                return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(domainClass, ((BaseEntity) value).getId());
            }
            return value;
        } catch (ClassNotFoundException e) {
            return value;
        } catch (ReflectiveOperationException e) {
            throw new FatalException(e);
        }
    }
}
