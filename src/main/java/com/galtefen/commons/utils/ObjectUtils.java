package com.galtefen.commons.utils;

/**
 * Helpers on objects.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Whether both are null or equal; two collections are equal when they hold the same elements, in any order. */
    public static boolean equals(Object a, Object b) {
        if (a instanceof java.util.Collection && b instanceof java.util.Collection) {
            java.util.Collection<?> ca = (java.util.Collection<?>) a;
            java.util.Collection<?> cb = (java.util.Collection<?>) b;
            return ca.size() == cb.size() && ca.containsAll(cb) && cb.containsAll(ca);
        }
        return java.util.Objects.equals(a, b);
    }

    /** Whether both are null or equal; two collections are equal when they hold the same elements in the same order. */
    public static boolean equalsWithOrder(Object a, Object b) {
        if (a instanceof java.util.Collection && b instanceof java.util.Collection) {
            return new java.util.ArrayList<Object>((java.util.Collection<?>) a).equals(new java.util.ArrayList<Object>((java.util.Collection<?>) b));
        }
        return java.util.Objects.equals(a, b);
    }

    /** The object under the type the caller expects (unchecked). */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object o) {
        return (T) o;
    }
}
