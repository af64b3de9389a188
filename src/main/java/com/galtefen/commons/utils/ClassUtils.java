package com.galtefen.commons.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Helpers on classes.
 */
public final class ClassUtils {

    private ClassUtils() {
    }

    /** The first type argument given to the nearest generic superclass of a class. */
    public static Class<?> getType(Class<?> c) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            Type t = k.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class) {
                    return (Class<?>) arg;
                }
            }
        }
        return Object.class;
    }

    /**
     * The method without parameters of that name declared by the class or a superclass, whatever
     * its visibility, made accessible.
     */
    public static java.lang.reflect.Method findMethod(Class<?> c, String name) throws NoSuchMethodException {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (java.lang.reflect.Method m : k.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == 0) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(c.getName() + "." + name + "()");
    }
}
