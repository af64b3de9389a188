package com.galtefen.vdp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers on collections.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** A list of the elements, each checked to be of the given type. */
    public static <T> List<T> cast(Collection<?> collection, Class<T> type) {
        List<T> result = new ArrayList<T>(collection.size());
        for (Object element : collection) {
            result.add(type.cast(element));
        }
        return result;
    }

    /** The list of a value that is a collection (see cast above), or null for a null value. */
    public static <T> List<T> cast(Object value, Class<T> type) {
        return value == null ? null : cast((Collection<?>) value, type);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /** Same elements with the same counts, in any order. */
    public static boolean equals(Collection<?> a, Collection<?> b) {
        if (a.size() != b.size()) {
            return false;
        }
        List<Object> rest = new ArrayList<Object>(b);
        for (Object element : a) {
            if (!rest.remove(element)) {
                return false;
            }
        }
        return true;
    }

    /** Same elements in the same order. */
    public static boolean equalsWithOrder(Collection<?> a, Collection<?> b) {
        return new ArrayList<Object>(a).equals(new ArrayList<Object>(b));
    }

    /** True when a string of the collection equals the value, ignoring case. */
    public static boolean containsIgnoreCase(Collection<String> collection, String value) {
        for (String element : collection) {
            if (element == null ? value == null : element.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }
}
