package com.galtefen.vdoc.core.utils;

import java.lang.reflect.Constructor;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Helpers on the persistent classes.
 */
public final class EJBUtils {

    private EJBUtils() {
    }

    /**
     * The table of an entity class, or of a domain class (the entity its one-argument
     * constructor wraps): the @Table name, else the class name.
     */
    public static String getTableName(Class<?> clazz) {
        Class<?> entityClass = clazz;
        for (Constructor<?> constructor : clazz.getConstructors()) {
            if (!clazz.isAnnotationPresent(Entity.class) && constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].isAnnotationPresent(Entity.class)) {
                entityClass = constructor.getParameterTypes()[0];
            }
        }
        Table table = entityClass.getAnnotation(Table.class);
        return table != null && !table.name().isEmpty() ? table.name() : entityClass.getSimpleName();
    }
}
